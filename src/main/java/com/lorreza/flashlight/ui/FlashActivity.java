/*
 * Runs a strobe that switches the light on and off in a loop, with the on and off durations set by
 * two sliders. Each slider maps its progress to milliseconds and shows the value in seconds, and
 * the start button toggles the loop. The loop lives in mHandler: an OPEN_KEY message turns the
 * light on and schedules CLOSE_KEY after lightTime, and CLOSE_KEY turns it off and schedules
 * OPEN_KEY after spaceTime. stop() clears both pending messages, and onPause calls it, so leaving
 * the screen ends the loop and turns the light off.
 */
package com.lorreza.flashlight.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.LightUtil;

import java.text.DecimalFormat;

public class FlashActivity extends BaseActivity implements View.OnClickListener{
    SeekBar flash_space,flash;
    TextView flash_space_text,flash_text;
    ImageView start_btn;
    /**
     * Formats seconds with at most one decimal place, so 500 ms shows as 0.5 and 1000 ms as 1.
     */
    DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Durations in milliseconds. The handler reads them each time it schedules the next phase, so
     * a slider change takes effect from the following switch.
     */
    private int spaceTime=500,lightTime=500;
    private boolean isOpen = false;
    private static final int OPEN_KEY = 0;
    private static final int CLOSE_KEY = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_layout);
        initView();
    }

    private void initView(){
        flash_space_text = findViewById(R.id.flash_space_text);
        flash_text = findViewById(R.id.flash_text);

        flash_space_text.setText(getString(R.string.flash_space_text,df.format(spaceTime*1.0f/1000f)));
        flash_text.setText(getString(R.string.flash_text,df.format(lightTime*1.0f/1000f)));

        flash_space = findViewById(R.id.flash_space);
        flash = findViewById(R.id.flash);

        start_btn = findViewById(R.id.start_btn);
        start_btn.setOnClickListener(this);

        // Inverts the listener mapping time = (progress + 10) * 10, so 500 ms gives progress 40.
        flash_space.setProgress(spaceTime/10-10);
        flash.setProgress(lightTime/10-10);

        flash_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 gives 100 ms, the shortest duration, and progress 40 gives 500 ms.
                spaceTime = (i+10)*10;
                flash_space_text.setText(getString(R.string.flash_space_text,df.format(spaceTime*1.0f/1000f)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        flash.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                lightTime = (i+10)*10;
                flash_text.setText(getString(R.string.flash_text,df.format(lightTime*1.0f/1000f)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.start_btn:
                if (isOpen){
                    stop();
                }else {
                    isOpen = true;
                    // Turns the light off before the first OPEN_KEY so the cycle starts from the
                    // off state.
                    LightUtil.closeLight();
                    mHandler.sendEmptyMessage(OPEN_KEY);
                    start_btn.setImageResource(R.drawable.func_open);
                }
                break;
        }
    }

    private void stop(){
        isOpen = false;
        LightUtil.closeLight();
        // Both message kinds must be removed, or an already queued one would restart the cycle
        // after stop.
        mHandler.removeMessages(OPEN_KEY);
        mHandler.removeMessages(CLOSE_KEY);
        start_btn.setImageResource(R.drawable.func_close);
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case OPEN_KEY:
                    LightUtil.startLight(FlashActivity.this);
                    // The next phase is scheduled from inside the handler, so the loop keeps
                    // itself going until stop() removes the pending message.
                    mHandler.sendEmptyMessageDelayed(CLOSE_KEY,lightTime);
                    break;
                case CLOSE_KEY:
                    refreshLight(30);
                    LightUtil.pauseLight();
                    mHandler.sendEmptyMessageDelayed(OPEN_KEY,spaceTime);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        stop();
    }
}
