/*
 * Tests the call-flash screen and RedPackService: the overlay-permission gate, starting and
 * stopping the service that adds a floating icon window, and flashing the torch while a call
 * rings, with on and off times taken from two SeekBars. The static RedPackService.isOpenFlash and
 * the light are reset before each test. Flash state is read from LightUtil.camera's parameters,
 * and main-looper time is advanced in exact steps so each switch can be checked to the
 * millisecond.
 */
package com.lorreza.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.flashlight.phonelight.PhoneFlashActivity;
import com.lorreza.flashlight.phonelight.RedPackService;
import com.lorreza.flashlight.util.LightUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneFlashTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RedPackService.isOpenFlash = false;
        // Run first so the light starts off for each test.
        LightUtil.closeLight();
    }

    private ActivityController<PhoneFlashActivity> open(boolean overlay) {
        // Set before the activity is built, so it is in place when the activity starts.
        ShadowSettings.setCanDrawOverlays(overlay);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(PhoneFlashActivity.class,
                new Intent(app, PhoneFlashActivity.class)).setup();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The floating icon among the windows (the activity's own window is there too). */
    private View floatingIcon() {
        // Shadow.extract gives the shadow window manager, which lists every view added as a
        // window.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.red_pack_icon) != null) return v;
        }
        return null;
    }

    private String flashMode() {
        // Needs LightUtil.camera to be open; once it is null this throws NullPointerException.
        return LightUtil.camera.getParameters().getFlashMode();
    }

    @Test
    public void withoutOverlayStartToastsAndRowOpensSettings() {
        ActivityController<PhoneFlashActivity> c = open(false);
        PhoneFlashActivity a = c.get();
        // Without the overlay permission, start only shows a toast and leaves the flag off.
        a.findViewById(R.id.start_btn).performClick();
        assertEquals(a.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
        assertFalse(RedPackService.isOpenFlash);

        // The permission row opens the system overlay setting for this package.
        a.findViewById(R.id.xuanfu_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:com.lorreza.flashlight", next.getDataString());
        idle(800);
        TextView row = a.findViewById(R.id.xuanfu_open);
        // The status row shows the off text until the permission is granted; the pause and resume
        // below make the activity check again.
        assertEquals("未开启", row.getText().toString());

        ShadowSettings.setCanDrawOverlays(true);
        c.pause().resume();
        idle(800);
        assertEquals("已开启", row.getText().toString());
    }

    @Test
    public void startTurnsCallFlashOnAndOff() {
        PhoneFlashActivity a = open(true).get();
        ImageView start = a.findViewById(R.id.start_btn);
        start.performClick();
        assertTrue(RedPackService.isOpenFlash);
        assertEquals(R.drawable.func_open, shadowOf(start.getDrawable()).getCreatedFromResId());
        // The shadow app only records the service start; the test builds the service from that
        // intent, and create adds the icon window.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RedPackService.class.getName(), started.getComponent().getClassName());
        ServiceController<RedPackService> service = Robolectric.buildService(RedPackService.class, started).create();
        assertNotNull(floatingIcon());

        start.performClick();
        assertFalse(RedPackService.isOpenFlash);
        assertEquals(R.drawable.func_close, shadowOf(start.getDrawable()).getCreatedFromResId());
        // Stopping is also only recorded; destroying the service removes the icon window.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(RedPackService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertNull(floatingIcon());
    }

    @Test
    public void ringingFlashesWithSliderTimesUntilAnswered() {
        PhoneFlashActivity a = open(true).get();
        SeekBar space = a.findViewById(R.id.flash_space), light = a.findViewById(R.id.flash);
        space.setProgress(40); // 500 ms off
        // setProgress does not fire onStopTrackingTouch, so the test calls it the way a finger
        // lift would.
        shadowOf(space).getOnSeekBarChangeListener().onStopTrackingTouch(space);
        light.setProgress(10); // 200 ms on
        shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
        a.findViewById(R.id.start_btn).performClick();
        // Created so the service is running when the phone-state broadcasts arrive.
        Robolectric.buildService(RedPackService.class, shadowOf(app).getNextStartedService()).create();

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The call state is set on the shadow TelephonyManager first; the broadcast then tells
        // listeners that it changed.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(100);
        // The same ring again restarts one loop; the first one's queued messages are gone.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // idle(0) runs only what is due now: the restarted loop's first step turns the torch on.
        idle(0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        // Timeline with 200 ms on and 500 ms off: on at 0, still on at 199, off at 200, still off
        // at 699, on again at 700.
        idle(199);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        idle(1);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        idle(499);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        idle(1);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Answering stops the loop; within two seconds the camera is released and set to null.
        idle(2000);
        assertNull(LightUtil.camera);
    }
}
