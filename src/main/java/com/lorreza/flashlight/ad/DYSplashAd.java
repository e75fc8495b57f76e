/*
 * Loads a full-screen splash ad through TTAdSdk and moves the launching activity on from it. The
 * four-argument loadSplashAd checks AdCountControl and picks one of two code ids, then passes the
 * work to the five-argument overload. That overload builds an ad request sized to the screen. A
 * failed or timed-out request retries once with the other code id, and the static count is shared
 * across all calls. A loaded ad replaces the caller's skip text and countdown with the ad view;
 * when the ad is skipped, runs out or cannot be shown, startCheckActivity goes on to MainActivity
 * if the user has agreed to the protocol.
 */
package com.lorreza.flashlight.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.ui.MainActivity;
import com.lorreza.flashlight.ui.StartActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class DYSplashAd{
    private static final String CODE_ID="YOUR_SPLASH_CODE_ID_1";
    /**
     * Retry counter shared by every load. Each retry raises it, and no retry starts once it has
     * reached 1.
     */
    public static int count=0;

    public static void loadSplashAd(Context context, ViewGroup splash_img, TextView splash_skip, Handler mHandler){
        // The context must be an Activity, because it is cast here and again in the ad callbacks.
        // Nothing is requested when isLoadAd returns false.
        if(AdCountControl.get().isLoadAd((Activity) context)){
            String code=CODE_ID;
            long millis=System.currentTimeMillis();
            // The parity of the current millisecond picks the code id. An even time such as 1000
            // uses the second id and an odd time keeps CODE_ID, which splits requests roughly
            // evenly.
            if(millis%2==0){
                code="YOUR_SPLASH_CODE_ID_2";
            }
            loadSplashAd(context,splash_img,splash_skip,mHandler,code);
        }
    }
    /**
     * Returns the partner of a code id. CODE_ID maps to the second id, and any other value maps
     * back to CODE_ID.
     */
    private static String getOtherCodeId(String codeid){
        if(CODE_ID.equals(codeid)){
            return "YOUR_SPLASH_CODE_ID_2";
        }
        return CODE_ID;
    }
    public static void loadSplashAd(final Context context, final ViewGroup splash_img, final TextView splash_skip, final Handler mHandler, final String codeId){
        // The screen size in pixels becomes the accepted image size, so the creative is requested
        // at full screen.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int mSWidth = dm.widthPixels;
        int mSHeight  = dm.heightPixels;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mSWidth, mSHeight)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("xcf","onError:"+s+",i"+i);
                // retry once with the other code id
                if(count<1){
                    // The count is raised before retrying, so if the retry also fails it finds
                    // count at 1 and stops.
                    count++;
                    loadSplashAd(context,splash_img,splash_skip,mHandler,getOtherCodeId(codeId));
                }
            }

            @Override
            public void onTimeout() {
                Log.d("xcf","onTimeout");
                // Same rule as onError: while count is below 1, retry once with the other code id.
                if(count<1) {
                    count++;
                    loadSplashAd(context, splash_img, splash_skip, mHandler, getOtherCodeId(codeId));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("xcf","开屏广告请求成功");
                // A null ad leaves the countdown and skip text untouched, so the caller's own flow
                // carries on.
                if(ad!=null){
                    AdCountControl.get().getNetTime((Activity) context);
                    splash_skip.setVisibility(View.INVISIBLE);
                    // Drops queued countdown messages on the caller's handler before the ad takes
                    // over.
                    mHandler.removeMessages(StartActivity.COUNT_KEY);
                    View view = ad.getSplashView();
                    // The ad view is shown only if it exists, the container is present and the
                    // activity is not finishing. Otherwise the app moves on at once, because the
                    // countdown messages were already removed above.
                    if(view!=null&&splash_img!=null&&!((Activity)context).isFinishing()) {
                        splash_img.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        splash_img.addView(view);
                    }else{
                        startCheckActivity((Activity) context);
                    }
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.d("xcf","onAdClicked");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.d("xcf","onAdShow");
                        }

                        @Override
                        public void onAdSkip() {
                            Log.d("xcf","onAdSkip");
                            startCheckActivity((Activity) context);
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.d("xcf","onAdTimeOver");
                            startCheckActivity((Activity) context);
                        }
                    });
                }
            }
        }, 3000);
    }
    private static void startCheckActivity(Activity activity){
        // When the stored agreement flag is missing (default false), nothing starts and the
        // current activity stays open.
        if(Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false)){
            Intent i = new Intent(activity,MainActivity.class);
            activity.startActivity(i);
            activity.finish();
        }
    }
}
