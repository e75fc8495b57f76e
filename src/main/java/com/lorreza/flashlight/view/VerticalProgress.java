package com.lorreza.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorreza.flashlight.R;

/**
 * Vertical slider: the bottom edge is 0 and the top edge is max. A tap or drag moves the value
 * and reports it through PosValueInterface.
 */
public class VerticalProgress extends View {
    private int max = 100;
    private int progress = 0;
    private ProgressPopWindow.PosValueInterface pvInterface;
    private Paint trackPaint = new Paint();
    private Paint valuePaint = new Paint();
    private Paint thumbPaint = new Paint();

    public VerticalProgress(Context context) {
        this(context, null);
    }

    public VerticalProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(context.getResources().getColor(R.color.tab_normal));
        valuePaint.setColor(context.getResources().getColor(R.color.main_blue));
        thumbPaint.setColor(context.getResources().getColor(R.color.white));
        thumbPaint.setAntiAlias(true);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setPvInterface(ProgressPopWindow.PosValueInterface pvInterface) {
        this.pvInterface = pvInterface;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int r = w / 4;
        float cx = w / 2f;
        // The thumb centre runs from h - r (0) up to r (max), so it is never clipped.
        float y = max > 0 ? h - r - (h - 2f * r) * progress / max : h - r;
        canvas.drawRect(cx - r / 3f, r, cx + r / 3f, h - r, trackPaint);
        canvas.drawRect(cx - r / 3f, y, cx + r / 3f, h - r, valuePaint);
        canvas.drawCircle(cx, y, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Same track as onDraw: the thumb centre at h - r is 0 and at r is max, clamped.
            int h = getHeight();
            int r = getWidth() / 4;
            int v = h > 2 * r ? Math.round((h - r - event.getY()) * max / (h - 2f * r)) : 0;
            v = Math.max(0, Math.min(max, v));
            setProgress(v);
            if (pvInterface != null)
                pvInterface.setValue(v);
        }
        return true;
    }
}
