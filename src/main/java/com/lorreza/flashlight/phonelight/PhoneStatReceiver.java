/*
 * Reacts to phone-state broadcasts while RedPackService.isOpenFlash is set: ringing starts a flash
 * loop, and off-hook or idle stops it. The loop runs on a Handler: OPEN_KEY turns the light on and
 * schedules CLOSE_KEY after flashTime ms, and CLOSE_KEY pauses the light and schedules OPEN_KEY
 * after spaceTime ms, so one cycle lasts flashTime + spaceTime. Each message first checks the
 * static isFinish flag, which stopFlash sets, and shuts the light instead of continuing. The
 * static running field lets a later instance stop the queued messages of the earlier one.
 */
package com.lorreza.flashlight.phonelight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.util.LightUtil;

public class PhoneStatReceiver extends BroadcastReceiver {

    /**
     * Static, so stopFlash on any instance ends the loop of whichever instance is running.
     */
    private static boolean isFinish = true;

    /**
     * The instance whose loop runs; a new ring stops its queued messages before starting its own.
     */
    private static PhoneStatReceiver running;

    private void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    private boolean getFinish() {
        return isFinish;
    }

    int spaceTime = 300;
    int flashTime = 300;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RedPackService.isOpenFlash) {
            // Durations are reread on each broadcast, so the latest saved values apply.
            spaceTime = Myapp.mSettings.getInt(PhoneFlashActivity.SPACE_TIME_KEY, 300);
            flashTime = Myapp.mSettings.getInt(PhoneFlashActivity.LIGHT_TIME_KEY, 300);

            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            switch (tManager.getCallState()) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    stopFlash();
                    Log.i("xcf", "------------CALL_STATE_OFFHOOK----------");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    stopFlash();
                    Log.i("xcf", "------------CALL_STATE_IDLE----------");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 获取来电号码
                    String mIncomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Log.i("xcf", "------------CALL_STATE_RINGING----------mIncomingNumber:" + mIncomingNumber);
                    // 开始闪烁前先关闭闪光灯
                    LightUtil.closeLight();
                    // The old loop's messages are removed before the flag is reset to false;
                    // otherwise that reset would let the old loop run alongside the new one.
                    if (running != null) running.stopFlash();
                    running = this;
                    setFinish(false);

                    mHandler.sendEmptyMessage(OPEN_KEY);
                    break;
            }
        }
    }

    /**
     * Sets the shared flag, drops this instance's pending messages and turns the light off.
     */
    private void stopFlash() {
        setFinish(true);
        mHandler.removeMessages(OPEN_KEY);
        mHandler.removeMessages(CLOSE_KEY);
        LightUtil.closeLight();
    }

    private static final int OPEN_KEY = 0;
    private static final int CLOSE_KEY = 1;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPEN_KEY:
                    if (getFinish()) {
                        LightUtil.closeLight();
                    } else {
                        LightUtil.startLight(Myapp.mContext);
                        mHandler.sendEmptyMessageDelayed(CLOSE_KEY, flashTime);
                    }
                    break;
                case CLOSE_KEY:
                    if (getFinish()) {
                        LightUtil.closeLight();
                    } else {
                        refreshLight(30);
                        LightUtil.pauseLight();
                        mHandler.sendEmptyMessageDelayed(OPEN_KEY, spaceTime);
                    }
                    break;
            }
        }
    };

    private int count = 0;
    /**
     * Counts calls and, on every 31st one (count runs 0 to 30, then resets), closes the light
     * before CLOSE_KEY pauses it.
     */
    protected void refreshLight(int limit) {
        if (count >= limit) {
            count = 0;
            LightUtil.closeLight();
        } else {
            count++;
        }
    }
}
