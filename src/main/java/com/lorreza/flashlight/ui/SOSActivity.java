/*
 * Runs the SOS pattern as a two-message loop on a Handler: OPEN_KEY lights the torch, plays the
 * short or long tone and schedules CLOSE_KEY after the mark's length; CLOSE_KEY pauses the light,
 * steps index and schedules the next OPEN_KEY after the gap. isOpen and index are the shared
 * state, and stop() breaks the loop by removing both pending messages. onPause calls stop, so
 * leaving the screen ends the signal.
 */
package com.lorreza.flashlight.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.LightUtil;
import com.lorreza.flashlight.util.SoundsMgr;

/**
 * SOS screen. While running, the torch and sound send ··· ——— ··· in Morse over and over:
 * a dot is one UNIT on, a dash three; gaps are one unit within a letter, three between
 * letters and seven before the pattern repeats.
 */
public class SOSActivity extends BaseActivity implements View.OnClickListener {
    private static final int OPEN_KEY = 0;
    private static final int CLOSE_KEY = 1;
    private static final int UNIT = 300;
    /** true marks a dash. */
    private static final boolean[] SOS = {false, false, false, true, true, true, false, false, false};
    ImageView start_btn;
    SoundsMgr soundsMgr;
    private boolean isOpen = false;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sos_layout);
        soundsMgr = new SoundsMgr(this, 3);
        start_btn = findViewById(R.id.start_btn);
        start_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (isOpen) {
            stop();
        } else {
            isOpen = true;
            index = 0;
            // Starts from a dark torch so the first dot begins from off.
            LightUtil.closeLight();
            mHandler.sendEmptyMessage(OPEN_KEY);
            start_btn.setImageResource(R.drawable.func_open);
        }
    }

    private void stop() {
        isOpen = false;
        LightUtil.closeLight();
        // Both keys must be removed: a pending OPEN_KEY would light the torch again after stop.
        mHandler.removeMessages(OPEN_KEY);
        mHandler.removeMessages(CLOSE_KEY);
        soundsMgr.stop();
        start_btn.setImageResource(R.drawable.func_close);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPEN_KEY:
                    LightUtil.startLight(SOSActivity.this);
                    soundsMgr.play(SOS[index] ? R.raw.sos_long1 : R.raw.sos_short1, 0);
                    // A dot stays on for 300 ms, a dash for 900 ms.
                    mHandler.sendEmptyMessageDelayed(CLOSE_KEY, SOS[index] ? UNIT * 3 : UNIT);
                    break;
                case CLOSE_KEY:
                    LightUtil.pauseLight();
                    index++;
                    int gap = UNIT;
                    // After the ninth mark index wraps to 0 and the 2100 ms gap is used; after
                    // marks 3 and 6 index is 3 or 6, a letter boundary, so the gap is 900 ms. One
                    // full cycle: 1500 + 900 + 3300 + 900 + 1500 + 2100 = 10200 ms.
                    if (index >= SOS.length) {
                        index = 0;
                        gap = UNIT * 7;
                    } else if (index % 3 == 0) {
                        gap = UNIT * 3;
                    }
                    mHandler.sendEmptyMessageDelayed(OPEN_KEY, gap);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundsMgr.close();
    }
}
