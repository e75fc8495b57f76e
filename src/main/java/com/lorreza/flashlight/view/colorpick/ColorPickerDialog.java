/*
 * Shows a square color-picker popup whose side is three quarters of the shorter screen dimension,
 * and relays the picked color to one external listener. Each change from the embedded picker view
 * is stored in color and forwarded at once; dismissing the popup, by confirm or by outside touch,
 * forwards the stored color again. The listener should be set before the user interacts, or those
 * updates are lost.
 */
package com.lorreza.flashlight.view.colorpick;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.UiUtil;

public class ColorPickerDialog extends PopupWindow implements ColorPickerView.OnColorChangedListener {
    private ColorPickerView mColorPicker;

    private int color;
    private int mode;
    private OnColorChangedListener mListener;
    private int windowWidth;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, int mode) {
        super(context);
        this.mode = mode;
        int shortSize = Myapp.getmSWidth() > Myapp.getmSHeight() ? Myapp.getmSHeight() : Myapp.getmSWidth();
        // For example, a 1080 by 1920 screen gives a short side of 1080, so the window is 810
        // pixels wide and high.
        windowWidth = shortSize * 3 / 4;
        init(context, initialColor);
    }

    private void init(Context c, int tmpcolor) {
        setUp(c, tmpcolor);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(windowWidth);
        setHeight(windowWidth);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Re-sending on dismiss means closing by an outside tap still reports the last color.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onColorChanged(color);
                }
            }
        });
    }

    private void setUp(Context c, int color) {
        this.color = color;
        int layoutId = R.layout.dialog_color_picker_new;
        View layout = LayoutInflater.from(c).inflate(layoutId, null);
        setContentView(layout);
        mColorPicker = layout.findViewById(R.id.color_picker_view);
        mColorPicker.setOnColorChangedListener(this);
        // The listener is attached before setColor, so the initial color also passes through
        // onColorChanged.
        mColorPicker.setColor(color, true);
        mColorPicker.setAlphaShow(true);
    }

    public void show(View view) {

        int width = view.getWidth();
        int[] l = new int[2];
        view.getLocationInWindow(l);
        int xpos = l[0];
        int ypos = l[1];
        // The x offset centers the popup on the anchor: an anchor at x 100 with width 200 and an
        // 810 window gives 100 - 405 + 100 = -205.
        showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, width / 2 - windowWidth / 2 + xpos,
                view.getHeight() + UiUtil.dp2px(Myapp.mContext, 10.0F));
    }

    @Override
    public void onColorChanged(int color) {
        this.color = color;
        uploadColor(this.color);
    }

    @Override
    public void onConfirmColor(int color) {
        this.color = color;
        uploadColor(this.color);
        // The listener receives this color twice: once here via uploadColor and once from the
        // dismiss listener.
        dismiss();
    }

    private void uploadColor(int color) {
        if (mListener != null) {
            mListener.onColorChanged(color);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return mColorPicker.getColor();
    }

}
