/*
 * Simulates a police light: a full-screen overlay switches between red and blue every DELAY
 * milliseconds while a siren sound plays. Two buttons toggle the flashing and the sound
 * separately, and the siren is started only when both isStart and isVoice are true. The flashing
 * loop runs on mHandler: each START message paints the overlay and schedules the next START, and a
 * STOP message cancels it and hides the overlay. Sound stops on pause and starts again on return
 * if both flags are still set, and onDestroy cancels the loop and closes the SoundsMgr.
 */
package com.lorreza.flashlight.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.SoundsMgr;
import com.bumptech.glide.Glide;

public class PoliceActivity extends BaseActivity implements View.OnClickListener {
    private static final int START = 0;
    private static final int STOP = 1;
    /**
     * Interval in milliseconds between color switches.
     */
    private static final int DELAY = 300;
    private ImageView start_btn, voice_btn, setbg_change;
    private boolean isStart = false, isVoice = true;
    /**
     * Color to paint on the next START. It starts red and flips after each paint.
     */
    private int bgColor = Color.RED;
    SoundsMgr soundsMgr;
    private ImageView police_lamp;
    private int policeVoice = R.raw.police;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.police_layout);
        soundsMgr = new SoundsMgr(this, 2);
        initView();
    }

    private void initView() {
        setbg_change = findViewById(R.id.setbg_change);

        police_lamp = findViewById(R.id.police_lamp);
        police_lamp.getLayoutParams().width = Myapp.getmSWidth();
        // Makes the lamp view a square whose side equals the screen width.
        police_lamp.getLayoutParams().height = Myapp.getmSWidth();

        Glide.with(this).load(R.drawable.police_icon).into(police_lamp);

        start_btn = findViewById(R.id.start_btn);
        voice_btn = findViewById(R.id.voice_btn);
        start_btn.setOnClickListener(this);
        voice_btn.setOnClickListener(this);
        // Sets the button icons from the initial flag values: flashing off and voice on.
        if (isStart)
            start_btn.setImageResource(R.drawable.police_open);
        else
            start_btn.setImageResource(R.drawable.police_close);
        if (isVoice)
            voice_btn.setImageResource(R.drawable.voice_open);
        else
            voice_btn.setImageResource(R.drawable.voice_close);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(START);
        // Closes the SoundsMgr created in onCreate after the flashing loop has been cancelled.
        soundsMgr.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the sound stops on pause. isStart is kept, so onResume can restart the sound if
        // voice is on.
        soundsMgr.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isStart && isVoice)
            soundsMgr.play(policeVoice);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.start_btn:
                if (isStart) {
                    isStart = false;
                    start_btn.setImageResource(R.drawable.police_close);
                    soundsMgr.stop();
                    // Sound stops at once. The overlay is cleared when the handler processes STOP,
                    // which also drops any queued START.
                    mHandler.sendEmptyMessage(STOP);
                } else {
                    isStart = true;
                    start_btn.setImageResource(R.drawable.police_open);
                    if (isVoice)
                        soundsMgr.play(policeVoice);
                    // Sending START through the handler begins the loop that reschedules itself.
                    mHandler.sendEmptyMessage(START);
                }
                break;
            case R.id.voice_btn:
                if (isVoice) {
                    isVoice = false;
                    voice_btn.setImageResource(R.drawable.voice_close);
                    soundsMgr.stop();
                } else {
                    isVoice = true;
                    voice_btn.setImageResource(R.drawable.voice_open);
                    if (isStart)
                        soundsMgr.play(policeVoice);
                }
                break;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    setbg_change.setVisibility(View.VISIBLE);
                    setbg_change.setBackgroundColor(bgColor);
                    // Paints the current color, then flips it, so the first tick shows red, the
                    // second blue, and so on.
                    if (bgColor == Color.BLUE)
                        bgColor = Color.RED;
                    else
                        bgColor = Color.BLUE;
                    // The loop reschedules itself. The STOP case and onDestroy remove it.
                    mHandler.sendEmptyMessageDelayed(START, DELAY);
                    break;
                case STOP:
                    mHandler.removeMessages(START);
                    setbg_change.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

}
