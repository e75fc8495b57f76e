/*
 * Shows a two-lamp warning light that alternates every 500 ms and plays a sound while the screen
 * is in front. mHandler message 0 swaps the lit lamp and reposts itself, and message 1 plays
 * R.raw.ding. onResume schedules both, and onPause cancels them and stops the sound.
 */
package com.lorreza.flashlight.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.SoundsMgr;

public class WarningActivity extends BaseActivity {

	private static final int CHANGE_TIME = 500;
	ImageView warning1,warning2;

	SoundsMgr soundsMgr;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundsMgr.close();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning_layout);
		soundsMgr = new SoundsMgr(this, 0);
		initView();
	}
	private void initView() {
		warning1 = findViewById(R.id.warning1);
		warning2 = findViewById(R.id.warning2);
	}
	
	boolean isTopLight = true;
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// isTopLight starts true, so the first tick lights warning2; the repost keeps the
				// blinking going until onPause removes it.
				isTopLight = !isTopLight;
				if (isTopLight) {
					warning1.setImageResource(R.drawable.warning_liang);
					warning2.setImageResource(R.drawable.warning_an);
				}else {
					warning1.setImageResource(R.drawable.warning_an);
					warning2.setImageResource(R.drawable.warning_liang);
				}
				sendEmptyMessageDelayed(0, CHANGE_TIME);
				break;
			case 1:
				// play is called once per resume, not on each blink.
				soundsMgr.play(R.raw.ding);
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		soundsMgr.stop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both the blinking and the sound restart on every resume, 500 ms after it. onPause
		// cancels both and stops the sound.
		mHandler.sendEmptyMessageDelayed(0, CHANGE_TIME);
		mHandler.sendEmptyMessageDelayed(1, CHANGE_TIME);
	}
}
