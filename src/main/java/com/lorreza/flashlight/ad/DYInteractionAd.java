/*
 * Loads and shows one interstitial express ad through the ad SDK, but only when AdCountControl
 * allows it. The public loadAd picks one of two slot ids with equal chance and requests a single
 * 300 by 300 ad. When the ad loads, it is counted through getNetTime, rendered, and shown from the
 * render-success callback. The loaded ad stays in mTTAd until destroyAd releases it. The context
 * must be an Activity, because it is cast to one.
 */
package com.lorreza.flashlight.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Random;

public class DYInteractionAd {

  private TTNativeExpressAd mTTAd;

  public void loadAd(Context context) {
    // A context that is not an Activity fails here with ClassCastException.
    if (AdCountControl.get().isLoadAd((Activity) context))
    {
      String codeid = "948274262";
      Random random = new Random();
      // nextInt(2) returns 0 or 1, so each slot id is requested about half the time.
      if (random.nextInt(2) ==0){
        codeid = "948274263";
      }
      loadAd(context,codeid);
    }
  }

  private void loadAd(final Context context,final String codeid) {
    TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
    AdSlot adSlot = new AdSlot.Builder().setCodeId(codeid).setExpressViewAcceptedSize(300, 300)
        .setSupportDeepLink(true)
        .setAdCount(1)  //广告数量
        .setOrientation(1)
        .build();
    mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        Log.i("xcf", "-------onError----code:" + code + ",message:" + message);
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        Log.i("xcf", "------onNativeExpressAdLoad-----ads:" + ads);
        // An empty response is not counted against the limit.
        if (ads == null || ads.size() == 0) {
          return;
        }
        // The ad is counted as soon as it loads, before rendering, so a later render failure still
        // uses up one load.
        AdCountControl.get().getNetTime((Activity) context);
        mTTAd = ads.get(0);
        mTTAd.render();
        bindAdListener(mTTAd, context);
      }
    });
  }

  private void bindAdListener(final TTNativeExpressAd ad, final Context context) {
    ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
      @Override
      public void onAdDismiss() {
      }

      @Override
      public void onAdClicked(View view, int type) {
      }

      @Override
      public void onAdShow(View view, int type) {
      }

      @Override
      public void onRenderFail(View view, String msg, int code) {
      }

      // The ad is shown only after rendering succeeds; the other callbacks take no action.
      @Override
      public void onRenderSuccess(View view, float width, float height) {
        //渲染成功展示广告
        ad.showInteractionExpressAd((Activity) context);
      }
    });
  }


  /**
   * Clearing the field makes repeated calls do nothing until another ad loads.
   */
  public void destroyAd() {
    if (mTTAd != null) {
      mTTAd.destroy();
      mTTAd = null;
    }
  }
}
