/*
 * Checks the scrolling-text screen under Robolectric: typed text scrolls, taps toggle the option
 * bar, and the speed and size sliders and the two colour pickers write the static HorseInfo fields
 * that the drawn text and background then show. Drawing is observed by rendering the horse view
 * into a Rec, which keeps the last drawText arguments. HorseInfo is static, so resetHorseInfo runs
 * before each activity is built and again after each test.
 */
package com.lorreza.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorreza.flashlight.ui.HorseActivity;
import com.lorreza.flashlight.util.HorseInfo;
import com.lorreza.flashlight.view.VerticalProgress;
import com.lorreza.flashlight.view.colorpick.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorseTest {
    private HorseActivity act;

    /** Records what CustomTextView draws. */
    static class Rec extends Canvas {
        /**
         * Each drawText call overwrites these, so after a draw they hold the last run drawn; with
         * no call, text stays null and the numbers stay zero.
         */
        String text; float x, size; int color;
        @Override
        public void drawText(String t, int s, int e, float x, float y, Paint p) {
            text = t; this.x = x; size = p.getTextSize(); color = p.getColor();
        }
    }

    @Before
    public void setUp() {
        // Reset here as well, so the activity reads the known defaults even if a previous test
        // class changed them.
        resetHorseInfo();
        act = Robolectric.buildActivity(HorseActivity.class).setup().windowFocusChanged(true).get();
    }

    @After
    public void resetHorseInfo() {
        HorseInfo.speed = 4;
        HorseInfo.size = HorseInfo.MAX_SIZE / 2;
        HorseInfo.textColor = 0xffffffff;
        // The 0x1A alpha here is what the background-picker test expects to survive a colour pick.
        HorseInfo.bgColor = 0x1A56619F;
    }

    private Rec drawHorse() {
        Rec c = new Rec();
        act.findViewById(R.id.horse).draw(c);
        return c;
    }

    private static void touch(View v, int action, float x, float y) {
        // obtain takes the event from a pool, so it is recycled once dispatched; both times and
        // the meta state are zero.
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static View popupView(int w, int h) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        View v = p.getContentView();
        // Exact measure and layout give the content view the size that every tap coordinate in
        // these tests assumes.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    @Test
    public void scrollsTypedTextAndTogglesOptions() {
        assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Robolectric's default Paint measures one pixel a character: the hint fits and stays put.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        Rec c = drawHorse();
        assertEquals(act.getString(R.string.input_horse), c.text);
        assertEquals(0, c.x, 0);

        // Two characters for each pixel of width: at one pixel a character, a 320 px view gets 640
        // characters, twice too wide, so the text must scroll.
        String wide = "你好".repeat(act.findViewById(R.id.horse).getWidth());
        ((EditText) act.findViewById(R.id.horse_edit)).setText(wide);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        c = drawHorse();
        // The drawn string begins with the typed text and a space, and a negative x shows it has
        // moved left.
        assertTrue(c.text.startsWith(wide + " "));
        assertTrue(c.x < 0);

        View opt = act.findViewById(R.id.opt_root);
        // The option bar starts visible, and each click on the text view flips it.
        act.findViewById(R.id.horse).performClick();
        assertEquals(View.INVISIBLE, opt.getVisibility());
        act.findViewById(R.id.horse).performClick();
        assertEquals(View.VISIBLE, opt.getVisibility());
    }

    @Test
    public void slidersSetSpeedAndSize() {
        act.findViewById(R.id.horse_speed).performClick();
        View pop = popupView(60, 300);
        // y 0 is at or past the top of the track, so the value goes to its maximum: 50 for speed,
        // which the popup's label shows too.
        tap(pop.findViewById(R.id.progress), 10, 0);
        assertEquals(50, HorseInfo.speed);
        assertEquals("50", ((TextView) pop.findViewById(R.id.text)).getText().toString());

        act.findViewById(R.id.horse_size).performClick();
        pop = popupView(60, 300);
        tap(pop.findViewById(R.id.progress), 10, 0);
        assertEquals(HorseInfo.MAX_SIZE, HorseInfo.size);
        assertEquals(HorseInfo.MAX_SIZE, drawHorse().size, 0.01);
    }

    @Test
    public void pickersRecolourTextAndBackground() {
        act.findViewById(R.id.horse_color).performClick();
        View picker = popupView(400, 400);
        tap(picker, 20, 165); // left edge, middle height: pure red
        assertEquals(0xFFFF0000, HorseInfo.textColor);
        assertEquals(0xFFFF0000, drawHorse().color);
        tap(picker, 300, 350); // confirm swatch
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        act.findViewById(R.id.horse_bgcolor).performClick();
        picker = popupView(400, 400);
        tap(picker, 20, 20); // top: white, alpha kept from the start colour
        // RGB comes from the pick, while alpha 0x1A is carried over from the start colour; the
        // bg_color view's ColorDrawable gets the same value.
        assertEquals(0x1AFFFFFF, HorseInfo.bgColor);
        assertEquals(0x1AFFFFFF, ((ColorDrawable) act.findViewById(R.id.bg_color).getBackground()).getColor());
    }

    @Test
    public void verticalProgressMapsHeightToValue() {
        act.findViewById(R.id.horse_speed).performClick();
        // Slider 40 x 200, thumb radius 10: y 190 is 0 and y 10 is max (50).
        View vp = popupView(44, 300).findViewById(R.id.progress);
        // The 180 px from y 190 to y 10 cover 50 steps: y 100 gives (190 - 100) / 180 * 50 = 25,
        // and y 154 gives 36 / 180 * 50 = 10.
        touch(vp, MotionEvent.ACTION_DOWN, 20, 100);
        assertEquals(25, HorseInfo.speed);
        touch(vp, MotionEvent.ACTION_MOVE, 20, 154);
        assertEquals(10, HorseInfo.speed);
        // MOVE events update the value too; y -30 and y 400 lie outside the track and clamp to 50
        // and 0.
        touch(vp, MotionEvent.ACTION_MOVE, 20, -30);
        assertEquals(50, HorseInfo.speed);
        touch(vp, MotionEvent.ACTION_MOVE, 20, 400);
        assertEquals(0, HorseInfo.speed);
    }

    @Test
    public void colorPickerPicksAndConfirms() {
        ColorPickerView v = new ColorPickerView(act);
        final List<String> got = new ArrayList<>();
        v.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            public void onColorChanged(int color) { got.add("pick " + Integer.toHexString(color)); }
            public void onConfirmColor(int color) { got.add("ok " + Integer.toHexString(color)); }
        });
        v.layout(0, 0, 400, 400); // field 20..380 x 20..310, alpha strip 20..240, swatch 260..380
        // With false no callback is made, so the first recorded entry comes from the tap below.
        v.setColor(0xFF00FF00, false);
        tap(v, 20, 20);         // top: white
        tap(v, 130, 350);       // alpha strip hidden: nothing
        v.setAlphaShow(true);
        tap(v, 20, 350);        // alpha 0
        tap(v, 300, 350);       // confirm
        // toHexString drops leading zeros, so alpha-0 white prints as ffffff; the tap on the
        // hidden strip adds nothing.
        assertEquals(Arrays.asList("pick ffffffff", "pick ffffff", "ok ffffff"), got);
        assertEquals(0x00FFFFFF, v.getColor());
    }
}
