/*
 * Floating icon overlay that can be dragged and, when tapped, opens PhoneFlashActivity in a new
 * task. The constructor passes BaseBean canMove true, position (0,0) and index -3, inflates the
 * layout into moveView, which is also the touch target, then calls initParams(false) so the window
 * is added not focusable. close() removes the window and asks the owner, through ControlCallback,
 * to stop its service.
 */
package com.lorreza.flashlight.phonelight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorreza.flashlight.R;

public class RedPackBean extends BaseBean implements DialogCallback{
    public interface ControlCallback {
        void stopSelfService();
    }

    ControlCallback callback;

    public RedPackBean(Context context, LayoutInflater inflater,
                       WindowManager manager, ControlCallback callback) {
        super(context, inflater, manager, true, 0, 0, -3);

        this.callback = callback;

        initView(inflater);

        // Must follow initView, because initParams adds moveView to the window manager.
        initParams(false);
    }

    @SuppressLint("ResourceType")
    private void initView(LayoutInflater inflater) {
        moveView = inflater.inflate(R.layout.red_pack_layout, null);
        touchView = moveView;

        ImageView view = moveView.findViewById(R.id.red_pack_icon);
    }

    @Override
    public void doOnTouch() {
        Intent intent = new Intent(context, PhoneFlashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when the context starting the activity is not an
        // Activity, such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void getFileName(String fileName) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void close() {
        clearView();
        // With a null callback only the window is removed.
        if (callback != null){
            callback.stopSelfService();
        }
    }

    public void clearView() {
        removeView();
    }
}
