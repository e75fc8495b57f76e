/*
 * Builds a dialog around a fixed layout that holds a title view and a linear content container.
 * The two public constructors run commonOperate, which inflates that layout and sets a default
 * title text. The title and content methods need the fields it sets. setContentView puts the
 * layout in as the dialog's content and nests the caller's view inside the container instead of
 * replacing it. The setTitle overloads either hide the title view or change its text.
 */
package com.lorreza.flashlight.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.UiUtil;

/**
 * 通用的一个dialog.
 */
@SuppressWarnings("unused")
public class CommonDialog extends Dialog {
    protected CommonDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 标题
     */
    private TextView title;

    /**
     * 内容视图
     */
    protected LinearLayout contentLayout;

    /**
     * 视图的 view
     */
    protected View contentView;

    /**
     * 上下文
     */
    private Context mContext;

    private LayoutInflater inflater;

    private static final String TAG = "CommonDialog";

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        commonOperate(context);
    }

    public CommonDialog(Context context) {
        // Without an explicit theme, the dialog uses R.style.theme_dialog_alert.
        super(context, R.style.theme_dialog_alert);
        commonOperate(context);
    }

    /**
     * 通用操作
     *
     * @param c
     */
    private void commonOperate(Context c) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
        // The layout is inflated with no parent. It becomes the dialog's content only later, in
        // setContentView.
        contentView = inflater.inflate(R.layout.common_dialog, null);
        title = contentView.findViewById(R.id.common_title);
        title.setText(R.string.toast_str);
        contentLayout = contentView.findViewById(R.id.common_content);
    }

    /**
     * 设置背景
     */
    private void setBackground() {
        contentLayout.setBackgroundResource(R.drawable.white_corner);
    }

    /**
     * 设置 header view 的背景色
     *
     * @param color
     */
    public void setHeaderViewBackGround(int color) {
        title.setBackgroundColor(color);
    }

    @Override
    public void setTitle(int titleStr) {
        if (titleStr == 0) {
            title.setVisibility(View.GONE);
        }
        else if(titleStr != -1){
            title.setText(titleStr);
        }
    }

    public void setTitleSize(int size) {
        title.setTextSize(size);
    }


    public void setTitle(String titleStr) {
        // When UiUtil.isStringNull accepts the string, the title view is hidden instead of showing
        // blank text.
        if (UiUtil.isStringNull(titleStr)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }
    }

    @Override
    public void setContentView(View v) {
        // The wrapper layout becomes the dialog content, and v is appended to contentLayout below
        // the title. Each call adds one more child to contentLayout.
        super.setContentView(contentView);
        contentLayout.addView(v);
    }
}
