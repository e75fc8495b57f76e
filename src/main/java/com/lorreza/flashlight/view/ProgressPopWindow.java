/*
 * Shows a narrow popup with a VerticalProgress slider that edits one static HorseInfo setting,
 * chosen by type. initView inflates the layout and sets the title, label, maximum and current
 * position from HorseInfo. The slider's PosValueInterface callback writes each new value back to
 * HorseInfo, updates the label and forwards the value to horseInterface. show places the popup
 * above the bottom of the window, roughly centred on the anchor.
 */
package com.lorreza.flashlight.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.mycallback.HorseInterface;
import com.lorreza.flashlight.util.HorseInfo;
import com.lorreza.flashlight.util.UiUtil;

public class ProgressPopWindow extends PopupWindow
{
    private LayoutInflater inflater;

    protected Context mContext;

    private int width;

    private int value;

    HorseInterface horseInterface;

    int type = 0;

    TextView text;
    VerticalProgress progress;

    public ProgressPopWindow(Context context,HorseInterface horseInterface,int type)
    {
        super(context);
        mContext = context;
        this.horseInterface = horseInterface;
        this.type = type;
        // 45 dp in pixels. It is used both as the popup width and in the centring arithmetic in
        // show.
        width = UiUtil.dp2px(mContext, 45);
        inflater = LayoutInflater.from(mContext);
        initView();
    }

    public void initView()
    {
        View view = inflater.inflate(R.layout.progress_layout, null);
        TextView textTitle = view.findViewById(R.id.text_title);
        text = view.findViewById(R.id.text);
        progress = view.findViewById(R.id.progress);
        // type 0 edits HorseInfo.size up to HorseInfo.MAX_SIZE, type 1 edits HorseInfo.speed up to
        // HorseInfo.MAX_SPEED; for any other type the slider values are ignored.
        if(type==0){
            textTitle.setText("文字大小");
            text.setText(""+HorseInfo.size);
            progress.setMax(HorseInfo.MAX_SIZE);
            progress.setProgress(HorseInfo.size);
        } else if(type==1){
            textTitle.setText("滚动速度");
            text.setText(""+HorseInfo.speed);
            progress.setMax(HorseInfo.MAX_SPEED);
            progress.setProgress(HorseInfo.speed);
        }
        // The slider reports values only through this callback. It writes the static HorseInfo
        // fields that CustomTextView reads: speed on every scroll tick, and size in refresh.
        progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int v) {
                value = v;
                if(type == 0){
                    HorseInfo.size = value;
                    text.setText(""+value);
                    if(horseInterface!=null)horseInterface.setSize(value);
                } else if(type == 1){
                    HorseInfo.speed = value;
                    text.setText(""+value);
                    if(horseInterface!=null)horseInterface.setSpeed(value);
                }
            }
        });

        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(width);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.pop_animation);

        // Being focusable lets the popup take touches and key events while it is open.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
    }

    public void show(View anchor,View mRootView){
        int w = anchor.getWidth();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // x centres the popup on the anchor. With the anchor at 200 and 100 px wide, and the popup
        // 135 px wide, leftMargin = 50 - 67 = -17 and x = 183.
        int leftMargin = w/2 - this.width/2;
        int x = location[0]+leftMargin;
        int y = location[1];
        // With BOTTOM gravity, the y argument is measured up from the bottom of the window. The
        // popup therefore sits the root view's height plus 10 dp above it.
        this.showAtLocation(anchor,Gravity.BOTTOM|Gravity.LEFT,x,mRootView.getHeight() + UiUtil.dp2px(Myapp.mContext,10)); //需要指定Gravity，默认情况是center.
    }

    /**
     * setValue receives each value the VerticalProgress reports, once this is passed to it through
     * setPvInterface.
     */
    interface PosValueInterface{
        public void setValue(int value);
    }
}
