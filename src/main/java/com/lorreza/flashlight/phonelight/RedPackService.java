/*
 * Keeps a phone-state receiver and a RedPackBean for as long as the service runs. The bean gets
 * this service as its ControlCallback and ends it through stopSelfService, which leads to
 * onDestroy undoing what onCreate set up.
 */
package com.lorreza.flashlight.phonelight;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;

/**
 * Runs while the call flash is on: listens for phone-state broadcasts and shows the floating icon.
 */
public class RedPackService extends Service implements RedPackBean.ControlCallback {
    public static boolean isOpenFlash = false;

    private PhoneStatReceiver receiver;
    private RedPackBean redPackBean;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder to hand out.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new PhoneStatReceiver();
        registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        redPackBean = new RedPackBean(this, LayoutInflater.from(this), manager, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver registered in onCreate; the bean's view is cleared after
        // it.
        unregisterReceiver(receiver);
        redPackBean.clearView();
    }

    @Override
    public void stopSelfService() {
        stopSelf();
    }
}
