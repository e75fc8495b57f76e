/*
 * Part of the ad SDK stand-in (com.bytedance.sdk.openadsdk): each request is answered, on the main
 * thread, with a placeholder ad, a solid view with the word 广告.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;

class PlaceholderAd {
    /** A splash ad ends by itself this long after it shows. */
    static final int SPLASH_TIME = 3000;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The solid ad view; the corner label (跳过 or 关闭) is its child with tag "corner". */
    static FrameLayout makeView(Context context, String corner) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0xFF3F51B5);
        TextView word = new TextView(context);
        word.setText("广告");
        word.setTextColor(Color.WHITE);
        word.setTextSize(40);
        root.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView label = new TextView(context);
        label.setText(corner);
        label.setTag("corner");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x99000000);
        label.setPadding(30, 15, 30, 15);
        root.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
        return root;
    }

    static class Native implements TTAdNative {
        private final Context context;

        Native(Context context) {
            this.context = context;
        }

        /**
         * The slot and timeout are ignored and a placeholder is always delivered on a later
         * main-thread turn; the real SDK fetches an ad over the network and can answer with
         * onError or onTimeout.
         */
        @Override
        public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashAdLoad(new Splash(context));
                }
            });
        }

        /**
         * The slot is ignored here too and one placeholder always arrives, never onError, where
         * the real SDK loads over the network and can fail.
         */
        @Override
        public void loadInteractionExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNativeExpressAdLoad(Collections.<TTNativeExpressAd>singletonList(new Express(context)));
                }
            });
        }
    }

    static class Splash implements TTSplashAd {
        private final FrameLayout view;
        private AdInteractionListener listener;
        private boolean ended;

        Splash(Context context) {
            view = makeView(context, "跳过");
            final Runnable timeOver = new Runnable() {
                @Override
                public void run() {
                    end(false);
                }
            };
            // Shown is reported on the next turn, once the caller has set its listener.
            final Runnable shown = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, 1);
                    }
                }
            };
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.post(shown);
                    handler.postDelayed(timeOver, SPLASH_TIME);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(timeOver);
                }
            });
            view.findViewWithTag("corner").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(timeOver);
                    end(true);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, 1);
                    }
                }
            });
        }

        /** Reports the end once: a skip or the time running out. */
        private void end(boolean skip) {
            if (ended || listener == null) {
                return;
            }
            ended = true;
            if (skip) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }
    }

    static class Express implements TTNativeExpressAd {
        private final Context context;
        private AdInteractionListener listener;
        private FrameLayout view;
        private Dialog dialog;

        Express(Context context) {
            this.context = context;
        }

        /** Rendering ends on a later turn of the main thread, as a real render would. */
        @Override
        public void render() {
            // Rendering always succeeds here, at a fixed 300 by 300, and onRenderFail is never
            // called, unlike the real SDK, where rendering can fail.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view = makeView(context, "关闭");
                    if (listener != null) {
                        listener.onRenderSuccess(view, 300, 300);
                    }
                }
            });
        }

        @Override
        public void setExpressInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showInteractionExpressAd(Activity activity) {
            if (view == null || activity.isFinishing()) {
                return;
            }
            dialog = new Dialog(activity);
            // Three quarters of the screen's shorter side, so the dialog fits any screen.
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
            dialog.setContentView(view, new FrameLayout.LayoutParams(side, side));
            view.findViewWithTag("corner").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface d) {
                    if (listener != null) {
                        listener.onAdDismiss();
                    }
                }
            });
            dialog.show();
            if (listener != null) {
                listener.onAdShow(view, 2);
            }
        }

        @Override
        public void destroy() {
            listener = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
