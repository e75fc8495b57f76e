/*
 * Runs a light show. Pressing start spins the lamp image and sends a self-reposting START message.
 * Every delay ms that message paints the background a random color from colors, and it either
 * drives the flashlight while isFlash is set or closes it. A seek bar sets delay and hides itself
 * through a delayed DISMISS message. stop, called from the start button and from onPause, clears
 * pending START messages, closes the light and resets the views.
 */
package com.lorreza.flashlight.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.LightUtil;

import java.text.DecimalFormat;
import java.util.Random;

public class DanceActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes handled by mHandler.
	 */
	private static final int START = 0;
	private static final int DISMISS = 2;
	/**
	 * Milliseconds before the seek bar hides after the last interaction with it.
	 */
	private static final int DISMISS_DELAY = 3000;
	Random random = new Random();
	private static final int[] colors = {0xff01ffff,0xff00ff01,0xffff00fe,0xffffff01,0xff00fafe,0xffff0000};
	ImageView setbg_change;
	boolean isFlash = true;
	boolean isStart = false;
	ImageView dance_flash,dance_speed,dance_start,police_lamp;
	/**
	 * Interval between START ticks in milliseconds, set by the seek bar as (progress+10)*10, so it
	 * is never below 100.
	 */
	private int delay = 300;

	Animation animation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dance_layout);
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		initView();
	}

	private void initView() {
		setbg_change = findViewById(R.id.setbg_change);
		police_lamp = findViewById(R.id.police_lamp);
		// Makes the lamp a square whose sides are half of Myapp.getmSWidth().
		police_lamp.getLayoutParams().width = Myapp.getmSWidth() / 2;
		police_lamp.getLayoutParams().height = Myapp.getmSWidth() / 2;
		dance_flash = findViewById(R.id.dance_flash);
		dance_speed = findViewById(R.id.dance_speed);
		dance_start = findViewById(R.id.dance_start);
		dance_flash.setOnClickListener(this);
		dance_speed.setOnClickListener(this);
		dance_start.setOnClickListener(this);
		initSeekbar();
	}

	View seekbar_root;
	TextView flash_space_curr;
	SeekBar flash_space;
	DecimalFormat df = new DecimalFormat("#.#");
	private void initSeekbar() {
		seekbar_root = findViewById(R.id.seekbar_root);
		flash_space_curr = findViewById(R.id.flash_space_curr);
		flash_space = findViewById(R.id.flash_space);
		// Inverts the listener's formula, so a delay of 300 gives progress 20.
		flash_space.setProgress((delay/10)-10);
		flash_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 20 gives (20+10)*10 = 300 ms, which df shows as "0.3".
				delay = (progress+10)*10;
				flash_space_curr.setText(getString(R.string.dance_text, df.format(delay * 1.0f / 1000)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Cancels any pending hide so the bar stays visible while it is dragged.
				mHandler.removeMessages(DISMISS);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Re-arms the hide so the bar disappears DISMISS_DELAY ms after release.
				mHandler.sendEmptyMessageDelayed(DISMISS,DISMISS_DELAY);
			}
		});
	}

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case START:
				setbg_change.setVisibility(View.VISIBLE);
				setbg_change.setBackgroundColor(colors[random.nextInt(colors.length)]);
				// Reposting keeps the loop running until stop removes the queued START messages.
				// Each tick picks a fresh random color.
				sendEmptyMessageDelayed(START,delay);
				if(isFlash){
					refreshLight(60);
					LightUtil.pauseOrStartLight(DanceActivity.this);
				}else{
					LightUtil.closeLight();
				}
				break;
				case DISMISS:
					seekbar_root.setVisibility(View.INVISIBLE);
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dance_flash:
			if(isFlash){
				isFlash = false;
				dance_flash.setImageResource(R.drawable.dance_flash_close);
			}else{
				isFlash = true;
				dance_flash.setImageResource(R.drawable.dance_flash_open);
			}

			break;
		case R.id.dance_speed:
			if(seekbar_root.isShown()){
				seekbar_root.setVisibility(View.INVISIBLE);
			}else{
				seekbar_root.setVisibility(View.VISIBLE);
				// Auto-hide is armed only when this button shows the bar.
				mHandler.sendEmptyMessageDelayed(DISMISS,DISMISS_DELAY);
			}
			break;
		case R.id.dance_start:
			if(isStart){
				stop();
			}else{
				isStart = true;
				LightUtil.closeLight();
				police_lamp.startAnimation(animation);
				dance_start.setImageResource(R.drawable.police_open);
				// Runs the first tick immediately, and later ticks follow at the current delay.
				mHandler.sendEmptyMessage(START);
			}
			break;
		}
	}
	private void stop(){
		isStart = false;
		LightUtil.closeLight();
		police_lamp.clearAnimation();
		// Removing the queued START messages ends the self-reposting loop.
		mHandler.removeMessages(START);
		dance_start.setImageResource(R.drawable.police_close);
		setbg_change.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping on pause ends the loop and closes the light whenever the activity leaves the
		// foreground.
		stop();
	}
}
