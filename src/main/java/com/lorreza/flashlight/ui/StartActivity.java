/*
 * Acts as the entry screen: it asks once for agreement, counts down and then opens MainActivity.
 * On first run a non-cancelable dialog holds the countdown; agreeing stores AGREE_PROTOCO_KEY,
 * initializes the ad, analytics and OCR SDKs and restarts the countdown, while declining finishes
 * the activity. Once agreed, the camera permission is checked so the light can be switched on, and
 * a splash ad may be loaded into ad_root. mHandler's COUNT_KEY ticks drive the visible countdown,
 * and startCheckActivity navigates only when the agreement flag is set.
 */
package com.lorreza.flashlight.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.ad.AdChangeFileUtil;
import com.lorreza.flashlight.ad.DYSplashAd;
import com.lorreza.flashlight.util.LightUtil;
import com.lorreza.flashlight.util.UiUtil;
import com.lorreza.flashlight.view.CommonDialog;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Random;

public class StartActivity extends BaseActivity {

	public static final int COUNT_KEY = 0;
	/**
	 * Decremented before being shown, so starting at 5 the counter shows 4, 3, 2, 1, 0.
	 */
	private int count = 5;
	TextView symmetry_count;
	private LinearLayout ad_root;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back after being stopped skips the rest of the countdown.
		startCheckActivity();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the countdown while hidden so it cannot navigate from the background.
		mHandler.removeMessages(COUNT_KEY);
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		ad_root = findViewById(R.id.ad_root);
		symmetry_count = findViewById(R.id.symmetry_count);
		symmetry_count.setVisibility(View.INVISIBLE);
		symmetry_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the counter skips the wait.
				mHandler.removeMessages(COUNT_KEY);
				startCheckActivity();
			}
		});
		// Posted rather than run at once, so showProtocoDialog can still remove it before the
		// first tick when the dialog is needed.
		mHandler.sendEmptyMessage(COUNT_KEY);
		showProtocoDialog();
	}
	private void showProtocoDialog() {
		if (Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false)) {
			initPermission();
			initAd();
		}else {
			final CommonDialog mConfirmClearDialog = new CommonDialog(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater.inflate(R.layout.protoco_layout, null);
			TextView protoco_content = contentView.findViewById(R.id.protoco_content);
			UiUtil.setTextClick(this,protoco_content);
			Button confirm = contentView.findViewById(R.id.confirm_button);
			Button cancel = contentView.findViewById(R.id.cancel_button);
			confirm.setText(R.string.agree);
			cancel.setText(R.string.not_agree);
			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// commit writes synchronously, so the flag is already set when the new
					// countdown ends and startCheckActivity reads it.
					Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true).commit();
					mConfirmClearDialog.dismiss();
					initThreeSdk();
					// Restarts from 5 because showing the dialog removed the first tick.
					count = 5;
					mHandler.sendEmptyMessage(COUNT_KEY);
					initPermission();
					initAd();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mConfirmClearDialog.dismiss();
					finish();
				}
			});
			mConfirmClearDialog.setContentView(contentView);
			mConfirmClearDialog.setTitle(0);
			mConfirmClearDialog.setCanceledOnTouchOutside(false);
			mConfirmClearDialog.setCancelable(false);
			mConfirmClearDialog.show();
			mHandler.removeMessages(COUNT_KEY);
		}
	}
	private void initThreeSdk() {
		initDYAD();
		
		initUmeng();
		
		initOCR();
	}
	/**
	 * 初始化穿山甲广告平台
	 */
	private void initDYAD() {
		TTAdSdk.init(this, 
				new TTAdConfig.Builder()
				.appId("YOUR_TT_APP_ID")
				.useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
				.appName("多功能手电筒")
				.titleBarTheme(1)
				.allowShowNotify(false) //是否允许sdk展示通知栏提示
				.allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
				.debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
				.directDownloadNetworkType(4) //允许直接下载的网络状态集合
				.supportMultiProcess(true)//是否支持多进程，true支持
				.asyncInit(true).build());
	}
	/**
	 * 初始化友盟统计
	 */
	private void initUmeng() {
		UMConfigure.init(this, null, null, 1, "");
		//统计时长: 开发者需要统计Activity的时长, 请务必进行以下调用
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}
	/**
	 * 初始化文字识别
	 */
	private void initOCR() {
		OCR.getInstance(this).initAccessToken(new OnResultListener() {
			@Override
			public void onResult(Object result) {
			}

			@Override
			public void onError(OCRError ocrError) {
			}
		}, this);
	}
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COUNT_KEY:
				// From 5, ticks show 4, 3, 2, 1 a second apart, and the tick that reaches 0 shows
				// 0 and navigates, about 4 s after the first tick.
				count--;
				symmetry_count.setVisibility(View.VISIBLE);
				symmetry_count.setText(getString(R.string.second,count));
				if(count > 0){
					this.sendEmptyMessageDelayed(COUNT_KEY, 1000);
				}else{
					startCheckActivity();
				}
				break;
			
			default:
				break;
			}
		}

	};

	private void initPermission() {
		// Runtime permissions exist only from Android M, so below it the light opens directly.
		// When UiUtil reports the camera permission as missing, opening is left to
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//获取闪光灯的的使用权限
			boolean havePermission = UiUtil.initPermission(this, Manifest.permission.CAMERA);
			if (havePermission) {
				LightUtil.openLightForStart(this);
			}
		}else{
			LightUtil.openLightForStart(this);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only LightUtil.LIGHT_REQUEST_CODE is handled. The light opens only if every permission was
		// granted.
		if (requestCode == LightUtil.LIGHT_REQUEST_CODE) {
			if (UiUtil.hasAllPermissionsGranted(grantResults)) {
				LightUtil.openLightForStart(this);
			}
		}

	}
	private void initAd() {
//		判断安装时间是否超过两天
		if (UiUtil.isMoreTwoDay()) {
			// Both branches reset DYSplashAd.count before loading the splash ad into ad_root,
			// passing the countdown view and mHandler along.
			int temp = (new Random()).nextInt(10);
			int adChange = AdChangeFileUtil.getADChange(0);
			if (adChange > temp) {
				DYSplashAd.count = 0;
				DYSplashAd.loadSplashAd(this,ad_root,symmetry_count,mHandler);
			}else {
				DYSplashAd.count = 0;
				DYSplashAd.loadSplashAd(this,ad_root,symmetry_count,mHandler);
			}
		}
	}
	
	private void startCheckActivity(){
		// Without the stored agreement nothing happens, so neither the countdown nor onRestart can
		// get past the dialog.
		if (Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false)) {
			Intent intent = new Intent(StartActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
}
