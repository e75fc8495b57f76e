/*
 * Loads short sound clips into a SoundPool and plays them at a volume that follows the music
 * stream. The constructor's type picks which raw clips load. soundPoolMap maps each raw resource
 * id to the pool's sound id, so play must be given a resource id loaded for that type. close
 * releases the pool and clears the map, after which isRecycle reports true.
 */
package com.lorreza.flashlight.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.lorreza.flashlight.R;

import java.util.HashMap;

public class SoundsMgr {

	private static final int MAX_STREAM = 10;
	public SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	public AudioManager mgr;  
	public float streamVolume;
	private Context mContext;
	private int type = 0;  //0:ding；1：sign；2：报警声；3：SOS
	int sid;
	
	public SoundsMgr(Context c, int type) {
		this.mContext = c;
		this.type = type;
		initSounds();
	}

	private void initSounds() {
		initSoundPool();
		soundPoolMap = new HashMap<>();
		mgr = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// getStreamVolume returns an int index, but assigning it to a float makes this float
		// division. Index 7 of max 15 gives 0.467 + 0.2 = 0.667, and the full index gives 1.2.
		streamVolume = streamVolume
				/ mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 0.2f;
		loadSfx();
	}

	private void initSoundPool() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder builder = new SoundPool.Builder();
			//传入最多播放音频数量
			builder.setMaxStreams(MAX_STREAM);
			soundPool = builder.build();
		} else {
			soundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_MUSIC, 10);
		}
	}

	private void loadSfx() {

		if (type == 0) {
			soundPoolMap.put(R.raw.ding, soundPool.load(mContext,
					R.raw.ding, 2));
		} else if (type == 1) {
			soundPoolMap.put(R.raw.sign, soundPool.load(mContext,
					R.raw.sign, 2));
		} else if (type == 2) {
			soundPoolMap.put(R.raw.police, soundPool.load(mContext,
					R.raw.police, 2));
		} else if (type == 3) {
			// Type 3 loads two clips; any type outside 0 to 3 loads none.
			soundPoolMap.put(R.raw.sos_long1, soundPool.load(mContext,
					R.raw.sos_long1, 2));
			soundPoolMap.put(R.raw.sos_short1, soundPool.load(mContext,
					R.raw.sos_short1, 2));
		}
	}

	public boolean isRecycle(){
		 return soundPoolMap==null||soundPool==null;
	}
	public void close() {
		if (soundPoolMap != null) {
			soundPoolMap.clear();
			soundPoolMap = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (mContext != null) {
			mContext = null;
		}
	}
	public boolean isLowSound(){
		Log.i("xcf","------isLowSound-------"+mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		if(mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC)<2)
			return true;
		else
			return false;
	}

	public int play(final int sID) {
		// A loop count of -1 makes SoundPool repeat the clip until it is stopped.
		return play(sID, -1);
	}
	    
	public int play(int sID, int uLoop) {
		if (soundPoolMap != null) {
			streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume
					/ mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 0.2f;
			// get returns null for a resource id not loaded for this type, and unboxing that null
			// throws NullPointerException.
			int soundId = soundPoolMap.get(sID);
			if(soundPool==null){
				initSoundPool();
			}
			// The stream id is kept so the no-argument stop() halts the most recent playback.
			sid = soundPool.play(soundId, streamVolume, streamVolume, 1, uLoop,
					1.0f);
			return sid;
		}
		return -1;
	}

	public void stop() {
		soundPool.stop(sid);
	}

	public void stop(int sid) {
		soundPool.stop(sid);
	}
}
