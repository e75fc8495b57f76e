/*
 * Robolectric tests for the feature grid on MainActivity's function tab and the screens it
 * launches. Each test opens MainActivity, switches tabs, clicks a grid cell, checks the started
 * intent and builds that activity from it. Timed behaviour is checked by advancing the paused main
 * looper clock with idle and sampling the torch, images, background colours and sound playbacks in
 * between. LightUtil.camera is static and shared by all screens, so it is closed before each test.
 */
package com.lorreza.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.flashlight.ocr.OCRActivity;
import com.lorreza.flashlight.phonelight.PhoneFlashActivity;
import com.lorreza.flashlight.ui.*;
import com.lorreza.flashlight.util.LightUtil;
import com.lorreza.flashlight.util.SoundsMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The 功能 tab's grid and the light/sound screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class FuncScreensTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // The camera is static and would otherwise carry the torch state over from an earlier
        // test.
        LightUtil.closeLight();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid lives on this tab, so it must be shown before grid() can find it.
        main.findViewById(R.id.tab_func).performClick();
    }

    private GridView grid() {
        return main.findViewById(R.id.func_grid);
    }

    /** Taps grid cell `cell`, checks it starts `cls`, and shows that screen. */
    private <T extends Activity> ActivityController<T> open(int cell, Class<T> cls) {
        grid().performItemClick(null, cell, cell);
        // getNextStartedActivity consumes the intent, so each call sees only starts made since the
        // last one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    private static void idle(long ms) {
        // Only this clock moves delayed main-thread posts, so all timings below are exact
        // milliseconds on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean torch() {
        // The torch counts as lit only when a camera is open and its flash mode is torch, so a
        // released camera reads as off.
        return LightUtil.camera != null && Camera.Parameters.FLASH_MODE_TORCH
                .equals(LightUtil.camera.getParameters().getFlashMode());
    }

    private static int pic(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * soundsMgr is private, so reflection reaches its SoundPool to inspect playbacks.
     */
    private static ShadowSoundPool pool(Activity a) throws Exception {
        Field f = a.getClass().getDeclaredField("soundsMgr");
        f.setAccessible(true);
        return shadowOf(((SoundsMgr) f.get(a)).soundPool);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void gridShowsTwelveCellsAndFeatureCellsOpenScreens() {
        assertEquals(12, grid().getAdapter().getCount());
        // Cell 10 renders with empty text. The loop then shows cells 10 and 11 start nothing while
        // 0..9 start the listed screens in order.
        View blank = grid().getAdapter().getView(10, null, grid());
        assertEquals("", ((TextView) blank.findViewById(R.id.item_text)).getText().toString());
        Class<?>[] screens = {FlashActivity.class, SOSActivity.class, LampActivity.class,
                PoliceActivity.class, SignActivity.class, DanceActivity.class, WarningActivity.class,
                HorseActivity.class, PhoneFlashActivity.class, OCRActivity.class};
        for (int i = 0; i < 12; i++) {
            grid().performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(i < 10 ? screens[i].getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void flashStrobesWithSliderTimesAndStops() {
        ActivityController<FlashActivity> c = open(0, FlashActivity.class);
        FlashActivity a = c.get();
        ((SeekBar) a.findViewById(R.id.flash)).setProgress(20);      // on 300 ms
        ((SeekBar) a.findViewById(R.id.flash_space)).setProgress(0); // off 100 ms
        // Cycle is 300 ms on and 100 ms off, starting lit at 0: sampled lit at 150, dark at 350
        // and lit again at 450.
        tap(a, R.id.start_btn);
        idle(150);
        assertTrue(torch());
        idle(200);
        assertFalse(torch());
        idle(100);
        assertTrue(torch());
        // A second tap stops the strobe and releases the camera. A third tap restarts it, and
        // pausing must end the loop so nothing reopens the camera in the next second.
        tap(a, R.id.start_btn);
        assertNull(LightUtil.camera);
        assertEquals(R.drawable.func_close, pic(a, R.id.start_btn));
        tap(a, R.id.start_btn);
        idle(50);
        c.pause();
        idle(1000);
        assertNull(LightUtil.camera);
    }

    @Test
    public void flashSliderMapsProgressToTenthsOfSeconds() {
        FlashActivity a = open(0, FlashActivity.class).get();
        SeekBar light = a.findViewById(R.id.flash);
        TextView text = a.findViewById(R.id.flash_text);
        // The expected texts fit (progress / 10 + 1) tenths of a second: 40 gives 0.5 s, 0 gives
        // 0.1 s and 190 gives 2 s, matching 20 → 300 ms above.
        assertEquals(40, light.getProgress());
        assertEquals("亮灯时长：0.5秒", text.getText().toString());
        light.setProgress(0);
        assertEquals("亮灯时长：0.1秒", text.getText().toString());
        light.setProgress(190);
        assertEquals("亮灯时长：2秒", text.getText().toString());
    }

    @Test
    public void refreshLightClosesTheCameraOnEvery31stPause() {
        FlashActivity a = open(0, FlashActivity.class).get();
        ((SeekBar) a.findViewById(R.id.flash)).setProgress(0);
        ((SeekBar) a.findViewById(R.id.flash_space)).setProgress(0);
        tap(a, R.id.start_btn);
        // With 100 ms on and 100 ms off, the nth dark phase starts at 100 + 200(n - 1): the 30th
        // at 5900 and the 31st at 6100. The torch relights at 6200, checked at 6250.
        idle(5950);   // 30th pause at 5900 only turns the torch off
        assertNotNull(LightUtil.camera);
        assertFalse(torch());
        idle(200);    // 31st at 6100 releases the camera
        assertNull(LightUtil.camera);
        idle(100);
        assertTrue(torch());
    }

    @Test
    public void sosSendsMorseWithShortAndLongSounds() throws Exception {
        SOSActivity a = open(1, SOSActivity.class).get();
        tap(a, R.id.start_btn);
        StringBuilder seen = new StringBuilder();
        idle(150);
        // Sampling starts at 150 and steps 300 ms, so each sample lands mid-unit. The expected
        // string is S, a 3-unit gap, O with 3-unit dashes, a gap, S, a 7-unit pause, and the next
        // round's first dot.
        for (int i = 0; i < 35; i++) { // one sample per 300 ms unit
            seen.append(torch() ? '1' : '0');
            idle(300);
        }
        assertEquals("10101" + "000" + "11101110111" + "000" + "10101" + "0000000" + "1", seen.toString());
        // Seven short sounds are six for the two S letters plus one for the repeat's first dot.
        // Three long sounds are for O.
        assertEquals(7, pool(a).getResourcePlaybacks(R.raw.sos_short1).size());
        assertEquals(3, pool(a).getResourcePlaybacks(R.raw.sos_long1).size());
        tap(a, R.id.start_btn);
        // Three seconds after stopping, no pending step may have reopened the camera.
        idle(3000);
        assertNull(LightUtil.camera);
    }

    @Test
    public void lampSliderSetsBrightness() {
        LampActivity a = open(2, LampActivity.class).get();
        // The expected alphas equal progress / 100, starting at 0.5.
        assertEquals(0.5f, a.findViewById(R.id.lamp_light).getAlpha(), 0.001f);
        ((SeekBar) a.findViewById(R.id.set_seekbar)).setProgress(80);
        assertEquals(0.8f, a.findViewById(R.id.lamp_light).getAlpha(), 0.001f);
    }

    @Test
    public void policeAlternatesRedBlueWithSirenUntilSilenced() throws Exception {
        ActivityController<PoliceActivity> c = open(3, PoliceActivity.class);
        PoliceActivity a = c.get();
        View bg = a.findViewById(R.id.setbg_change);
        tap(a, R.id.start_btn);
        idle(100);
        assertEquals(Color.RED, ((ColorDrawable) bg.getBackground()).getColor());
        assertTrue(pool(a).wasResourcePlayed(R.raw.police));
        idle(300);
        assertEquals(Color.BLUE, ((ColorDrawable) bg.getBackground()).getColor());
        // Muting swaps the icon. The restart and resume that follow must then not play the siren,
        // while the background stays visible.
        tap(a, R.id.voice_btn);
        assertEquals(R.drawable.voice_close, pic(a, R.id.voice_btn));
        tap(a, R.id.start_btn);
        idle(100);
        pool(a).clearPlayed();
        tap(a, R.id.start_btn);
        idle(100);
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertFalse(pool(a).wasResourcePlayed(R.raw.police));
        c.pause().resume();
        assertFalse(pool(a).wasResourcePlayed(R.raw.police));

        // After destroy the colour must stay put across a full 300 ms red/blue step.
        c.pause().stop().destroy(); // closing the screen ends the colour loop
        int last = ((ColorDrawable) bg.getBackground()).getColor();
        idle(300);
        assertEquals(last, ((ColorDrawable) bg.getBackground()).getColor());
    }

    @Test
    public void signAutoCyclesGreenYellowRedWithDelaySlider() throws Exception {
        SignActivity a = open(4, SignActivity.class).get();
        ((SeekBar) a.findViewById(R.id.flash)).setProgress(0);
        assertEquals("红绿灯时长：3秒", ((TextView) a.findViewById(R.id.flash_text)).getText().toString());
        tap(a, R.id.sign_start);
        // Expected timeline: green 0..3000 (blinking, dark at 100 and lit at 500), yellow
        // 3000..7000, red 7000..10000, then green again.
        idle(100);    // delay 3: green blinks from its first second
        assertEquals(R.drawable.sign_an, pic(a, R.id.sign1));
        assertTrue(pool(a).wasResourcePlayed(R.raw.sign));
        idle(400);
        assertEquals(R.drawable.sign_green, pic(a, R.id.sign1));
        idle(3000);   // t=3500: yellow from 3000
        assertEquals(R.drawable.sign_yellow, pic(a, R.id.sign2));
        assertEquals(R.drawable.sign_an, pic(a, R.id.sign1));
        idle(4000);   // t=7500: red from 7000
        assertEquals(R.drawable.sign_red, pic(a, R.id.sign3));
        idle(2000);
        assertEquals(R.drawable.sign_red, pic(a, R.id.sign3));
        idle(1000);   // t=10500: green again from 10000
        assertEquals(R.drawable.sign_green, pic(a, R.id.sign1));
        assertEquals(R.drawable.sign_an, pic(a, R.id.sign3));
    }

    @Test
    public void signHandModeStepsOnePhasePerTap() {
        SignActivity a = open(4, SignActivity.class).get();
        tap(a, R.id.sign_auto);
        // The toast shows hand mode is on. Each tap on a light or the start button then advances
        // green → yellow → red → green one phase, and 5 s of idling proves nothing moves on its
        // own.
        assertEquals("手动模式", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.sign1);
        assertEquals(R.drawable.sign_yellow, pic(a, R.id.sign2));
        tap(a, R.id.sign_start);
        assertEquals(R.drawable.sign_red, pic(a, R.id.sign3));
        tap(a, R.id.sign3);
        idle(5000);
        assertEquals(R.drawable.sign_green, pic(a, R.id.sign1));
        assertEquals(R.drawable.sign_an, pic(a, R.id.sign3));
    }

    @Test
    public void danceRotatesColoursAndFlashesAtChosenSpeed() {
        // Pausing the choreographer keeps the endless rotation animation from moving the looper
        // clock.
        ShadowChoreographer.setPaused(true); // keep the endless rotation from moving the clock
        DanceActivity a = open(5, DanceActivity.class).get();
        View lamp = a.findViewById(R.id.police_lamp), bg = a.findViewById(R.id.setbg_change);
        ((SeekBar) a.findViewById(R.id.flash_space)).setProgress(0); // 100 ms
        assertEquals("变换间隔：0.1秒", ((TextView) a.findViewById(R.id.flash_space_curr)).getText().toString());
        tap(a, R.id.dance_start);
        // With 100 ms steps the torch is lit at 50, dark at 150 and lit at 250. Turning the flash
        // option off must release the camera within 200 ms.
        assertNotNull(lamp.getAnimation());
        idle(50);
        assertTrue(torch());
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertTrue(bg.getBackground() instanceof ColorDrawable);
        idle(100);
        assertFalse(torch());
        idle(100);
        assertTrue(torch());
        tap(a, R.id.dance_flash);
        assertEquals(R.drawable.dance_flash_close, pic(a, R.id.dance_flash));
        idle(200);
        assertNull(LightUtil.camera);
        tap(a, R.id.dance_start);
        // Stopping clears the lamp animation and hides the colour background.
        assertNull(lamp.getAnimation());
        assertEquals(View.INVISIBLE, bg.getVisibility());
    }

    @Test
    public void warningLampsAlternateEvery500msWithDing() throws Exception {
        WarningActivity a = open(6, WarningActivity.class).get();
        // Expected: at 600 ms lamp 1 shows warning_an and lamp 2 warning_liang; at 1100 ms they
        // have swapped.
        idle(600);
        assertEquals(R.drawable.warning_an, pic(a, R.id.warning1));
        assertEquals(R.drawable.warning_liang, pic(a, R.id.warning2));
        assertTrue(pool(a).wasResourcePlayed(R.raw.ding));
        idle(500);
        assertEquals(R.drawable.warning_liang, pic(a, R.id.warning1));
        assertEquals(R.drawable.warning_an, pic(a, R.id.warning2));
    }
}
