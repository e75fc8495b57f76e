/*
 * Keeps at most one progress dialog through static state. showProgressDialog builds a CommonDialog
 * with its title hidden and a message layout, then shows it. It can also queue PROGRESS_KEY on the
 * caller's handler. The dialog can be closed by dismissProgressDialog, the back key or a touch
 * outside it. Each path runs the dismiss listener, which lowers the counter and clears the shared
 * reference. Calls made while a dialog is shown do nothing, and exceptions are printed and
 * swallowed.
 */
package com.lorreza.flashlight.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreza.flashlight.R;

/**
 * 进度dialog 的 管理.
 */
public class CommonProgressView {

    /**
     * Counts shown dialogs: raised once show() returns and lowered in onDismiss, so a new dialog is
     * built only while it is 0.
     */
    private static int progressControl = 0;

    private static CommonDialog mProgressDialog;

    /**
     * The message `what` is sent to the caller's handler 30000 ms after show. This class never
     * dismisses on that message; the handler decides what happens.
     */
    public static final int PROGRESS_KEY = 1000;

    /**
     * 显示进度
     *
     * @param c
     * @param handler
     */
    public static void showProgressDialog(Context c, Handler handler, int messageId) {
        try {
            if (progressControl == 0) {
                mProgressDialog = new CommonDialog(c);
                mProgressDialog.setTitle(0);
                View contentView = LinearLayout.inflate(c, R.layout.window_layout, null);
                TextView text = contentView.findViewById(R.id.progress_message);
                // A messageId of 0 leaves the message text the layout already has.
                if (messageId != 0) {
                    text.setText(messageId);
                }
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs however the dialog closes, so the counter returns to 0 and the
                        // next call can build a new dialog.
                        progressControl--;
                        mProgressDialog = null;
                    }
                });
                mProgressDialog.setContentView(contentView);
                // 按返回键可以取消
                mProgressDialog.setCancelable(true);
                // 触摸框外可以取消
                mProgressDialog.setCanceledOnTouchOutside(true);
                //是否已经显示
                if (progressControl == 0) {
                    if(handler != null)
                        handler.sendEmptyMessageDelayed(PROGRESS_KEY, 30000);
                    mProgressDialog.show();
                    // The counter is raised only after show() returns. If show throws, it stays 0
                    // and a later call tries again.
                    progressControl++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消进度
     */
    public static void dismissProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                // Clearing the reference here stops a second call from dismissing the same dialog.
                // The dismiss listener clears it as well.
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
