/*
 * Runs an on-screen three-lamp signal, either in a timed automatic cycle or stepped by hand, with
 * an optional sound on each blink. All timing goes through mHandler: START ticks once a second and
 * moves currPos from green (0) to yellow (1) to red (2) using currTime. AN and LIANG make the lit
 * lamp blink by darkening all three lamps and relighting it 400 ms later. onClick switches modes,
 * toggles sound and shows the seek bar that sets delay. stop() and onPause cancel the START, AN
 * and LIANG messages, so no lamp changes after leaving.
 */
package com.lorreza.flashlight.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.SoundsMgr;

public class SignActivity extends BaseActivity implements OnClickListener{

	/**
	 * Milliseconds the delay seek bar stays visible after it was opened or last released.
	 */
	private static final int DISMISS_DELAY = 3000;
	private static final int AN_DELAY = 400;
	private static final int DISMISS = 100;
	private static final int AN = 2;
	private static final int LIANG = 3;
	private static final int START = 0;
	/**
	 * Seconds of green and of red in the automatic cycle; kept at seek bar progress plus 3, so
	 * progress 0 gives the minimum of 3.
	 */
	int delay = 5;
	int currPos = 0;
	/**
	 * START ticks spent in the current lamp, one per second; set back to 0 on every lamp change.
	 */
	int currTime = 0;
	ImageView sign1,sign2,sign3;
	ImageView sign_voice,sign_time,sign_auto,sign_start;
	ImageView top_return;
	SeekBar flash_space;
	View seekbar_root;
	TextView flash_text;
	View bottom_btn_root;
	SoundsMgr soundsMgr;
	
	/**
	 * isStart marks a started or hand-stepped signal, isAuto chooses the timed cycle over hand
	 * stepping, and isVoice gates the sound played in AN.
	 */
	boolean isStart = false;
	boolean isAuto = true;
	boolean isVoice = true;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundsMgr!= null) {
			soundsMgr.close();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_layout);
		soundsMgr = new SoundsMgr(this, 1);
		initView();
	}
	private void initView() {
		findViewById(R.id.sign_root).setOnClickListener(this);
		top_return = findViewById(R.id.top_return);
		bottom_btn_root = findViewById(R.id.bottom_btn_root);
		sign1 = findViewById(R.id.sign1);
		sign2 = findViewById(R.id.sign2);
		sign3 = findViewById(R.id.sign3);
		sign1.setOnClickListener(this);
		sign2.setOnClickListener(this);
		sign3.setOnClickListener(this);
		sign_voice = findViewById(R.id.sign_voice);
		sign_time = findViewById(R.id.sign_time);
		sign_auto = findViewById(R.id.sign_auto);
		sign_start = findViewById(R.id.sign_start);
		sign_voice.setOnClickListener(this);
		sign_time.setOnClickListener(this);
		sign_auto.setOnClickListener(this);
		sign_start.setOnClickListener(this);
		seekbar_root = findViewById(R.id.seekbar_root);
		flash_text = findViewById(R.id.flash_text);
		flash_text.setText(getString(R.string.sign_text, delay));
		flash_space = findViewById(R.id.flash);
		// The bar stores delay minus 3, so the initial delay 5 sets progress 2.
		flash_space.setProgress(delay-3);
		flash_space.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Hides the bar 3 s after the finger lifts; onStartTrackingTouch removes any
				// earlier hide so it cannot fire mid-drag.
				mHandler.sendEmptyMessageDelayed(DISMISS, DISMISS_DELAY);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mHandler.removeMessages(DISMISS);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Takes effect on the next START tick, since the green and red phases compare
				// currTime against delay each time.
				delay = progress+3;
				flash_text.setText(getString(R.string.sign_text, delay));
			}
		});
	}
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISMISS:
				seekbar_root.setVisibility(View.INVISIBLE);
				break;
			case START:
				// With delay 5, ticks 1-2 show steady green, ticks 3-5 each post AN now and START
				// in 1 s so green blinks three times, and tick 6 switches to yellow at once; with
				// delay 3 the steady part is skipped.
				if (currPos == 0) {//绿色
					currTime++;
					if (currTime <= delay-3) {
						sign1.setImageResource(R.drawable.sign_green);
						sign2.setImageResource(R.drawable.sign_an);
						sign3.setImageResource(R.drawable.sign_an);
						sendEmptyMessageDelayed(START, 1000);
					}else if (currTime <= delay) {
						mHandler.sendEmptyMessage(AN);
						mHandler.sendEmptyMessageDelayed(START, 1000);
					}else {
						currPos = 1;
						currTime = 0;
						sendEmptyMessage(START);
					}
				}else if (currPos == 1) {//黄色
					// Yellow lasts 4 s whatever delay is: tick 1 steady, ticks 2-4 blinking, tick
					// 5 moves to red.
					currTime++;
					if (currTime <= 1) {
						sign1.setImageResource(R.drawable.sign_an);
						sign2.setImageResource(R.drawable.sign_yellow);
						sign3.setImageResource(R.drawable.sign_an);
						sendEmptyMessageDelayed(START, 1000);
					}else if(currTime <= 4){
						mHandler.sendEmptyMessage(AN);
						mHandler.sendEmptyMessageDelayed(START, 1000);
					}else {
						currPos = 2;
						currTime = 0;
						sendEmptyMessage(START);
					}
				}else{//红色
					// Red never blinks; a full cycle with delay 5 takes 5 + 4 + 5 = 14 s.
					currTime++;
					if (currTime <= delay) {
						sign1.setImageResource(R.drawable.sign_an);
						sign2.setImageResource(R.drawable.sign_an);
						sign3.setImageResource(R.drawable.sign_red);
						sendEmptyMessageDelayed(START, 1000);
					}else {
						currPos = 0;
						currTime = 0;
						sendEmptyMessage(START);
					}
				}
				break;
			case AN:
				// All lamps go dark, and LIANG 400 ms later relights the lamp for the current
				// currPos.
				if (isVoice) {
					soundsMgr.play(R.raw.sign, 0);
				}
				sign1.setImageResource(R.drawable.sign_an);
				sign2.setImageResource(R.drawable.sign_an);
				sign3.setImageResource(R.drawable.sign_an);
				sendEmptyMessageDelayed(LIANG, AN_DELAY);
				break;
			case LIANG:
				// Red needs no case because AN is only sent from the green and yellow phases.
				if (currPos == 0) {
					sign1.setImageResource(R.drawable.sign_green);
					sign2.setImageResource(R.drawable.sign_an);
					sign3.setImageResource(R.drawable.sign_an);
				}else if (currPos == 1) {
					sign1.setImageResource(R.drawable.sign_an);
					sign2.setImageResource(R.drawable.sign_yellow);
					sign3.setImageResource(R.drawable.sign_an);
				}
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_root:
			if (bottom_btn_root.isShown()) {
				bottom_btn_root.setVisibility(View.INVISIBLE);
				top_return.setVisibility(View.INVISIBLE);
			}else {
				bottom_btn_root.setVisibility(View.VISIBLE);
				top_return.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.sign1:
		case R.id.sign2:
		case R.id.sign3:
			// Lamp taps act only in manual mode.
			if (!isAuto) {
				hand();
			}
			break;
		case R.id.sign_voice:
			if (isVoice) {
				isVoice = false;
				sign_voice.setImageResource(R.drawable.voice_close);
			}else{
				isVoice = true;
				sign_voice.setImageResource(R.drawable.voice_open);
			}
			break;
		case R.id.sign_time:
			// Opening the bar restarts the 3 s auto-hide; a DISMISS left pending after closing
			// only hides the bar again.
			if (seekbar_root.isShown()) {
				seekbar_root.setVisibility(View.INVISIBLE);
			}else {
				seekbar_root.setVisibility(View.VISIBLE);
				mHandler.removeMessages(DISMISS);
				mHandler.sendEmptyMessageDelayed(DISMISS, DISMISS_DELAY);
			}
			break;
		case R.id.sign_auto:
			// Switching to manual cancels the cycle but keeps currPos, so hand() steps on from the
			// current lamp; switching back resumes START from the current currPos and currTime if
			// the signal was started.
			if (isAuto) {
				isAuto = false;
				sign_auto.setImageResource(R.drawable.sign_auto_close);
				Toast.makeText(this, R.string.hand_mode, Toast.LENGTH_SHORT).show();
				mHandler.removeMessages(START);
				mHandler.removeMessages(AN);
				mHandler.removeMessages(LIANG);
			}else {
				isAuto = true;
				sign_auto.setImageResource(R.drawable.sign_auto_open);
				Toast.makeText(this, R.string.auto_mode, Toast.LENGTH_SHORT).show();
				if (isStart) {
					sign_start.setImageResource(R.drawable.police_open);
					mHandler.sendEmptyMessage(START);
				}
			}
			break;
		case R.id.sign_start:
			if (isAuto) {
				// Starting always begins at green; in manual mode this button steps the lamp like
				// a lamp tap.
				if (isStart) {
					isStart = false;
					sign_start.setImageResource(R.drawable.police_close);
					stop();
				}else {
					isStart = true;
					currPos = 0;
					sign_start.setImageResource(R.drawable.police_open);
					mHandler.sendEmptyMessage(START);
				}
			}else {
				hand();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Advances before showing, so from a stopped signal (currPos 0) the first step shows yellow,
	 * then red, then green. Clearing currTime makes a later switch to auto start the shown lamp
	 * from its first tick.
	 */
	private void hand() {
		isStart = true;
		currTime = 0;
		sign_start.setImageResource(R.drawable.police_open);
		currPos++;
		if (currPos >= 3) {
			currPos = 0;
		}
		setSignByCurrPos();
	}
	/**
	 * DISMISS is not removed, so an open seek bar still hides on schedule.
	 */
	private void stop() {
		sign1.setImageResource(R.drawable.sign_an);
		sign2.setImageResource(R.drawable.sign_an);
		sign3.setImageResource(R.drawable.sign_an);
		mHandler.removeMessages(START);
		mHandler.removeMessages(AN);
		mHandler.removeMessages(LIANG);
		currPos = 0;
		currTime = 0;
	}
	private void setSignByCurrPos() {
		switch (currPos) {
		case 0:
			sign1.setImageResource(R.drawable.sign_green);
			sign2.setImageResource(R.drawable.sign_an);
			sign3.setImageResource(R.drawable.sign_an);
			break;
		case 1:
			sign1.setImageResource(R.drawable.sign_an);
			sign2.setImageResource(R.drawable.sign_yellow);
			sign3.setImageResource(R.drawable.sign_an);
			break;
		case 2:
			sign1.setImageResource(R.drawable.sign_an);
			sign2.setImageResource(R.drawable.sign_an);
			sign3.setImageResource(R.drawable.sign_red);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the signal, so on return it must be started again.
		isStart = false;
		sign_start.setImageResource(R.drawable.police_close);
		stop();
	}
}
