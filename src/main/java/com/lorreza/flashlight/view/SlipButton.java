/*
 * Draws a two-state switch entirely in onDraw and flips it on each click. The view registers
 * itself as its own click listener. onClick toggles isChecked through setChecked, which schedules
 * a redraw, and then passes the new state to the OnChangedListener if one is set.
 */
package com.lorreza.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorreza.flashlight.mycallback.OnChangedListener;

/**
 * On/off switch drawn by itself: green track with the knob right when on, grey with it left when off.
 * A tap flips it and reports the new state.
 */
public class SlipButton extends View implements View.OnClickListener {
    private boolean isChecked;
    private OnChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rf = new RectF();

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // The flip happens before the callback, so the listener always receives the state after
        // the tap.
        setChecked(!isChecked);
        if (listener != null) {
            listener.OnChanged(this, isChecked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Using r = h / 2 makes the track ends semicircles. The knob centre sits at r or w - r,
        // and its radius r - 3 leaves a 3 px rim, e.g. h = 40 gives a 17 px knob.
        float r = h / 2f;
        rf.set(0, 0, w, h);
        paint.setColor(isChecked ? 0xff2ECC40 : 0xff777777);
        canvas.drawRoundRect(rf, r, r, paint);
        paint.setColor(0xffffffff);
        canvas.drawCircle(isChecked ? w - r : r, r, r - 3, paint);
    }
}
