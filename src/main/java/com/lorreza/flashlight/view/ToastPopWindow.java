/*
 * Shows a string resource in a non-focusable popup a third of the screen wide. It is placed
 * centred just above an anchor view and dismisses itself after 3 seconds. The content is measured
 * at construction so that show can use its height.
 */
package com.lorreza.flashlight.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;

public class ToastPopWindow extends PopupWindow
{
    /**
     * Integer division: for a 1080 px screen width this gives 360.
     */
    int width = Myapp.getmSWidth()/3;

    public ToastPopWindow(Context context,int str)
    {
        super(context);
        initView(context, str);
    }
    
    private void initView(Context context ,int str)
    {
        View view = View.inflate(context, R.layout.toast_layout, null);
        // Measuring with no constraints here gives a measured height that show can read before the
        // popup is laid out.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        TextView textTitle = view.findViewById(R.id.toast_str);
        textTitle.setText(str);

        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(width);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.pop_animation);

        // Not being focusable keeps input focus in the window beneath, so the popup does not block
        // the screen.
        this.setFocusable(false);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
    }

    public void show(View anchor){
        int w = anchor.getWidth();
        int h = anchor.getHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        int x = location[0]+w/2 - width/2;
        // y puts the popup's bottom edge at the anchor's top. An anchor top of 500 and a popup
        // height of 80 give y = 420.
        int y = location[1]-getContentView().getMeasuredHeight();
        this.showAtLocation(anchor,Gravity.LEFT|Gravity.TOP,x,y);
        // The dismissal is posted on the anchor and runs 3000 ms later.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastPopWindow.this.dismiss();
            }
        },3000);
    }

}
