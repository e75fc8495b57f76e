/*
 * Caches the application context, screen pixel size, version name and default SharedPreferences in
 * static fields when the process starts, so other classes can read them without their own Context.
 * It then pre-initialises the analytics SDK on every start. Only when the stored agreement flag is
 * true does it fully start the ad SDK, analytics with automatic page collection, and the OCR
 * access token. The order matters: mContext must be set before getAppVersionName reads it, and
 * mSettings must be loaded before the flag is checked.
 */
package com.lorreza.flashlight;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class Myapp extends Application {


  /**
   * Filled in onCreate; stays "" before that, or when the version lookup fails.
   */
  public static String currVersion = "";

  /**
   * Preference key for a boolean; while it is false or absent, onCreate skips every SDK step after
   * preInit.
   */
  public static final String AGREE_PROTOCO_KEY = "agree_protoco_key";
  public static final String COPY_TIME         = "copy_time";

  /**
   * Screen size in pixels, captured once in onCreate; both read as 0 if queried earlier.
   */
  private static int mSWidth  = 0;
  private static int mSHeight = 0;
  public static  int getmSWidth() {
    return mSWidth;
  }

  public static int getmSHeight() {
    return mSHeight;
  }

  /**
   * Assigned in onCreate and read by other classes through these static fields, so both are null
   * before the Application has been created.
   */
  public static Context        mContext;
  public static SharedPreferences mSettings;

  @Override public void onCreate() {
    super.onCreate();
    mContext = getApplicationContext();
    getScreenWidthHeight();
    currVersion = getAppVersionName();
    mSettings = PreferenceManager.getDefaultSharedPreferences(this);

    // Runs regardless of the agreement flag; the full analytics init happens only inside the gated
    // block below.
    UMConfigure.preInit(this, null, null);

    if (mSettings.getBoolean(AGREE_PROTOCO_KEY, false)) {
      initDYAD();
      UMConfigure.init(this,  null, null, 1, "");
      MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

      // Both callbacks are empty, so a failed token request is silent and startup continues
      // unchanged.
      OCR.getInstance(this).initAccessToken(new OnResultListener() {
        @Override public void onResult(Object result) {
        }

        @Override public void onError(OCRError ocrError) {
          // 调用失败，返回OCRError对象
        }
      }, this);
    }
  }

  /**
   * Starts the ad SDK asynchronously with multi-process support; debug logging follows
   * BuildConfig.DEBUG.
   */
  private void initDYAD() {
    TTAdSdk.init(this, new TTAdConfig.Builder().appId("YOUR_TT_AD_APP_ID")
        .useTextureView(true) // 使用TextureView渲染
        .appName("多功能手电筒") //应用的名称
        .titleBarTheme(1) //落地页展示时标题栏主题
        .allowShowNotify(false) //是否允许sdk展示通知栏提示
        .allowShowPageWhenScreenLock(false) // 是否在锁屏场景支持展示广告落地
        .debug(BuildConfig.DEBUG) // 测试阶段打开在线日志开关，可以看到联调日志，但正式上线时必须关闭。
        .directDownloadNetworkType(4) // 允许直接下载广告的网络类型
        .supportMultiProcess(true) // 可根据自身应用是否是多进程可以配置
        .asyncInit(true)//是否异步加载 sdk
        .build());

  }

  /**
   * Depends on mContext already being set. A missing name, an empty name or any exception during
   * the lookup all give "", never null.
   */
  public static String getAppVersionName() {
    String versionName = "";
    try {
      // ---get the package info---
      PackageManager pm = mContext.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
      versionName = pi.versionName;
      if (versionName == null || versionName.length() <= 0) {
        versionName = "";
      }
    } catch (Exception e) {
    }
    return versionName;
  }

  /**
   * Reads the default display's metrics; the width and height reflect the orientation at startup
   * and are not updated later.
   */
  private void getScreenWidthHeight() {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display      d = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
    d.getMetrics(dm);
    mSWidth = dm.widthPixels; // 获取屏幕分辨率宽度
    mSHeight = dm.heightPixels;
  }
}
