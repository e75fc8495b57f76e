/*
 * Robolectric tests for the home tab that MainActivity shows first. Battery tiles are driven by
 * sticky battery broadcasts, and the small compass and level by fake orientation events sent
 * through the shadow SensorManager. The orientation sensor is registered before the activity
 * starts so the fragment can find it. Further tests check that the tiles open the full compass and
 * level screens and that those screens manage their own sensor listeners.
 */
package com.lorreza.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.flashlight.ui.MainActivity;
import com.lorreza.flashlight.ui.compass.CompassActivity;
import com.lorreza.flashlight.ui.compass.SmallCompassView;
import com.lorreza.flashlight.ui.gradienter.GradienterActivity;
import com.lorreza.flashlight.ui.gradienter.SmallGradienterView;
import com.lorreza.flashlight.util.LightUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The 首页 tab (MainFragment) as hosted by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private Context app;
    private SensorManager sensorManager;
    private Sensor orientation;
    private Activity main;

    @Before
    public void setUp() {
        // LightUtil.camera is static, so a torch left on by another test would change the icon and
        // runtime expectations.
        LightUtil.closeLight();
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor must exist before setup() so the home fragment can register a listener for
        // it.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void battery(int temperature, int level, int status) {
        // Scale is 100, so level is a percentage. Temperature is in tenths of a degree: 312 is
        // shown as 31.2℃ and 400 as 40℃. idle(0) lets the receiver's main-thread work run.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", temperature)
                .putExtra("level", level).putExtra("scale", 100).putExtra("status", status));
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View tile(int id) {
        return main.findViewById(id);
    }

    private String text(int tileId) {
        return ((TextView) tile(tileId).findViewById(R.id.item_text)).getText().toString();
    }

    private int icon(int tileId) {
        return shadowOf(((ImageView) tile(tileId).findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId();
    }

    private void orient(float azimuth, float pitch, float roll) {
        // Values are azimuth, pitch and roll. They reach every registered listener, including
        // full-screen activities.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{azimuth, pitch, roll}).build());
    }

    @Test
    public void flashButtonTogglesTorchAndRuntime() {
        battery(312, 55, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ImageView btn = main.findViewById(R.id.flashlight_btn);
        assertEquals(R.drawable.flashlight_close, shadowOf(btn.getDrawable()).getCreatedFromResId());
        // At 55% discharging, 1000 × 0.55 / 6 / 60 ≈ 1.53 shows as 1.5h. Lighting the torch must
        // lower the estimate to 0.7h and closing it must restore 1.5h.
        assertEquals("1.5h", text(R.id.main_time));

        btn.performClick();
        assertNotNull(LightUtil.camera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, LightUtil.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flashlight_open, shadowOf(btn.getDrawable()).getCreatedFromResId());
        assertEquals("0.7h", text(R.id.main_time));

        btn.performClick();
        assertNull(LightUtil.camera);
        assertEquals(R.drawable.flashlight_close, shadowOf(btn.getDrawable()).getCreatedFromResId());
        assertEquals("1.5h", text(R.id.main_time));
    }

    @Test
    public void batteryBroadcastFillsTiles() {
        battery(312, 55, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("31.2℃", text(R.id.main_temp));
        assertEquals(R.drawable.icon_temp, icon(R.id.main_temp));
        assertEquals("55%", text(R.id.main_electric));
        assertEquals(R.drawable.ele3, icon(R.id.main_electric));
        // Charging shows the tile's second icon. Discharging hides it, and 40℃ switches to the
        // high-temperature icon.
        assertEquals(View.VISIBLE, tile(R.id.main_electric).findViewById(R.id.item_icon1).getVisibility());
        assertTrue(text(R.id.main_time).endsWith("h"));

        battery(400, 55, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("40℃", text(R.id.main_temp));
        assertEquals(R.drawable.icon_temp_high, icon(R.id.main_temp));
        assertEquals(View.INVISIBLE, tile(R.id.main_electric).findViewById(R.id.item_icon1).getVisibility());
    }

    @Test
    public void batteryBands() {
        // Each pair straddles a band edge: below 5 gives ele0, 5..29 ele1, 30..49 ele2, 50..69
        // ele3, 70..89 ele4, and 90 and up ele5.
        int[] levels = {4, 5, 29, 30, 49, 50, 69, 70, 89, 90};
        int[] pics = {R.drawable.ele0, R.drawable.ele1, R.drawable.ele1, R.drawable.ele2, R.drawable.ele2,
                R.drawable.ele3, R.drawable.ele3, R.drawable.ele4, R.drawable.ele4, R.drawable.ele5};
        for (int i = 0; i < levels.length; i++) {
            battery(250, levels[i], BatteryManager.BATTERY_STATUS_DISCHARGING);
            assertEquals("level " + levels[i], pics[i], icon(R.id.main_electric));
        }
    }

    /** Robolectric's PowerProfile reports a 1000 mAh battery: 1000 * 100% / 6 / 60 = 2.8h. */
    @Test
    public void runtimeRule() {
        // The tile shows "---" before any broadcast and again at 0%.
        assertEquals("---", text(R.id.main_time));
        battery(250, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("2.8h", text(R.id.main_time));
        battery(250, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("---", text(R.id.main_time));
    }

    @Test
    public void tileShowsPopupAboveForThreeSeconds() {
        View temp = tile(R.id.main_temp);
        temp.performClick();
        idle(0);
        View popup = popupText();
        assertNotNull(popup);
        assertEquals(app.getString(R.string.temp_toast_str), ((TextView) popup).getText().toString());
        int[] loc = new int[2];
        temp.getLocationInWindow(loc);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup.getRootView().getLayoutParams();
        // The popup's window sits directly above the tile: its y equals the tile's top in the
        // window minus the popup's measured height.
        assertEquals(loc[1] - popup.getRootView().getMeasuredHeight(), lp.y);
        // Still shown at 2900 ms and gone by 3100 ms, so it lasts 3 s.
        idle(2900);
        assertNotNull(popupText());
        idle(200);
        assertNull(popupText());
    }

    /** Records the turn that a compass draws its dial at, and its heading text. */
    static class Dial extends Canvas {
        float turn, dial; String text;
        @Override
        public void rotate(float degrees) { turn = degrees; }
        @Override
        public void drawBitmap(Bitmap b, float left, float top, Paint p) { dial = turn; }
        @Override
        public void drawText(String t, float x, float y, Paint p) { text = t; }
    }

    private static void assertHeading(View compass, int heading) {
        Dial c = new Dial();
        compass.draw(c);
        // The dial turns opposite to the heading, so north stays on the real north.
        assertEquals(-heading, c.dial, 0);
        assertEquals(heading + "°", c.text);
    }

    private static View popupText() {
        // Searches every window root because the popup lives in its own window, not in the
        // activity's view tree.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            View t = v.findViewById(R.id.toast_str);
            if (t != null && t.isShown()) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void sensorTurnsCompassAndLevelAndOpensFullScreens() {
        SmallCompassView compass = main.findViewById(R.id.compass_view);
        SmallGradienterView level = main.findViewById(R.id.shuipinyi);
        assertHeading(compass, 0);
        orient(90, 10, -20);
        assertHeading(compass, 90);
        // The level takes pitch as its y value and roll as its z value.
        assertEquals(10, level.getyVal());
        assertEquals(-20, level.getzVal());

        compass.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CompassActivity> cc = Robolectric.buildActivity(CompassActivity.class, next).setup();
        View big = cc.get().findViewById(R.id.compass_view);
        orient(200, 0, 0);
        assertHeading(big, 200);
        cc.pause();
        // Pausing must unregister the compass screen from the sensor.
        assertFalse(shadowOf(sensorManager).hasListener(cc.get()));

        level.performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(GradienterActivity.class.getName(), next.getComponent().getClassName());
        GradienterActivity g = Robolectric.buildActivity(GradienterActivity.class, next).setup().get();
        orient(0, -30, 45);
        SmallGradienterView bigLevel = g.findViewById(R.id.gradienter_view);
        assertEquals(-30, bigLevel.getyVal());
        assertEquals(45, bigLevel.getzVal());
        // The level screen listens itself, so its view follows the same events as the home tab.
        assertTrue(shadowOf(sensorManager).hasListener(g));
    }

    @Test
    public void recreatedViewKeepsOneSensorListener() {
        android.app.Fragment home = main.getFragmentManager().findFragmentById(R.id.main_content);
        // Detaching and attaching recreates the fragment's view. Exactly one listener must remain
        // afterwards, and the new compass view must still follow events.
        main.getFragmentManager().beginTransaction().detach(home).commitNow();
        main.getFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        idle(0);
        orient(90, 0, 0);
        assertHeading(main.findViewById(R.id.compass_view), 90);
    }
}
