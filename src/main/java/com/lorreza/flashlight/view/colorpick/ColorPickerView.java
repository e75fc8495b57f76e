/*
 * Paints an HSV colour field, an optional alpha strip and a confirm swatch, and edits one colour
 * held as an hsv array plus a separate alpha. onSizeChanged lays out the three rectangles, which
 * onDraw and onTouchEvent both read, so touches rely on a size pass having run first. A finger
 * going down picks the area it will edit, pick converts each down and move point into hue,
 * saturation, value or alpha and reports it, and lifting on the swatch where the touch began sends
 * onConfirmColor. setColor writes the same state from outside.
 */
package com.lorreza.flashlight.view.colorpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker drawn by the view: a colour field (x is the hue; y runs from white at the top
 * through the pure hue in the middle to black at the bottom), an alpha strip below it while
 * alphaShow is on, and a confirm swatch in the bottom-right corner.
 */
public class ColorPickerView extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int color);

        void onConfirmColor(int color);
    }

    /**
     * touchArea is chosen on ACTION_DOWN and kept until ACTION_UP, so a drag that leaves its area
     * keeps editing that area with clamped values.
     */
    private static final int AREA_NONE = 0, AREA_FIELD = 1, AREA_ALPHA = 2, AREA_CONFIRM = 3;
    /**
     * Seven stops spread evenly across the field width, with the first and last equal so the
     * gradient meets itself at hue 0 and 360, matching pick's fx * 360.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    /**
     * hsv holds hue in degrees [0, 360) and saturation and value in [0, 1]. alpha (0..255) is kept
     * apart and merged only in getColor.
     */
    private float[] hsv = new float[3];
    private int alpha = 0xFF;
    private boolean alphaShow;
    private OnColorChangedListener listener;
    private int touchArea = AREA_NONE;

    private RectF fieldRect = new RectF(), alphaRect = new RectF(), confirmRect = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
        markPaint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * callback true also tells the listener through onColorChanged.
     */
    public void setColor(int color, boolean callback) {
        // colorToHSV reads only the RGB channels, so alpha has to be taken out here or it would be
        // lost.
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
        if (callback && listener != null)
            listener.onColorChanged(getColor());
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void setAlphaShow(boolean show) {
        alphaShow = show;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example with w = 400 and h = 800: pad = 20, row = 100, rowTop = 680, field 20..380 ×
        // 20..660, swatch 180..380 × 680..780, alpha strip 20..160 × 680..780.
        float pad = w / 20f;
        float row = h / 8f;
        float rowTop = h - pad - row;
        fieldRect.set(pad, pad, w - pad, rowTop - pad);
        confirmRect.set(w - pad - 2 * row, rowTop, w - pad, h - pad);
        alphaRect.set(pad, rowTop, confirmRect.left - pad, h - pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF f = fieldRect;
        paint.setShader(new LinearGradient(f.left, 0, f.right, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(f, paint);
        // Overlay drawn on the hue bands: it fades from opaque white at the top to clear at the
        // centre, then from clear to opaque black at the bottom, which is the inverse of pick's
        // mapping.
        paint.setShader(new LinearGradient(0, f.top, 0, f.bottom,
                new int[]{0xFFFFFFFF, 0x00FFFFFF, 0x00000000, 0xFF000000},
                new float[]{0, 0.5f, 0.5f, 1}, Shader.TileMode.CLAMP));
        canvas.drawRect(f, paint);
        paint.setShader(null);
        // Marker at the current colour.
        float half = f.height() / 2;
        // Inverts pick. Value below 1 means the lower half, at centre + (1 - v) × half. Otherwise
        // the upper half is used, at top + s × half, e.g. s = 0.5 and v = 1 lands a quarter of the
        // way down.
        float my = hsv[2] < 1 ? f.centerY() + (1 - hsv[2]) * half : f.top + hsv[1] * half;
        canvas.drawCircle(f.left + hsv[0] / 360 * f.width(), my, f.width() / 40 + 3, markPaint);

        // The opaque RGB feeds the alpha gradient and the text contrast, so neither changes with
        // alpha.
        int opaque = Color.HSVToColor(hsv);
        if (alphaShow) {
            // Grey under the fading gradient (and under the swatch below) makes transparency
            // visible.
            paint.setColor(Color.GRAY);
            canvas.drawRect(alphaRect, paint);
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0,
                    opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            paint.setShader(null);
            float ax = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawLine(ax, alphaRect.top, ax, alphaRect.bottom, markPaint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawRect(confirmRect, paint);
        paint.setColor(getColor());
        canvas.drawRect(confirmRect, paint);
        // Black word on light colours, white on dark ones.
        int lum = Color.red(opaque) * 3 + Color.green(opaque) * 6 + Color.blue(opaque);
        paint.setColor(lum > 1500 ? Color.BLACK : Color.WHITE);
        paint.setTextSize(confirmRect.height() / 2);
        // Adding a fifth of the height to the centre pushes the baseline down so the text sits
        // near the middle of the swatch.
        canvas.drawText("确定", confirmRect.centerX(), confirmRect.centerY() + confirmRect.height() / 5, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The field is tested first, and the alpha strip only while shown, so a hidden
                // strip never captures touches.
                if (fieldRect.contains(x, y))
                    touchArea = AREA_FIELD;
                else if (alphaShow && alphaRect.contains(x, y))
                    touchArea = AREA_ALPHA;
                else if (confirmRect.contains(x, y))
                    touchArea = AREA_CONFIRM;
                else
                    touchArea = AREA_NONE;
                // pick runs on down too, so a tap alone changes the colour. For the swatch or no
                // area it does nothing.
                pick(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The swatch confirms when the finger that went down on it is lifted on it.
                if (touchArea == AREA_CONFIRM && confirmRect.contains(x, y) && listener != null)
                    listener.onConfirmColor(getColor());
                touchArea = AREA_NONE;
                break;
        }
        // Returning true for every event keeps the move and up events coming to this view.
        return true;
    }

    /**
     * Moves the field or alpha value to the touch point (clamped to its area) and reports it.
     */
    private void pick(float x, float y) {
        if (touchArea == AREA_FIELD) {
            RectF f = fieldRect;
            float fx = Math.max(0, Math.min(1, (x - f.left) / f.width()));
            float fy = Math.max(0, Math.min(1, (y - f.top) / f.height()));
            // The % 360 wraps the right edge (fx = 1) back to hue 0.
            hsv[0] = fx * 360 % 360;
            // Upper half: s = 2fy and v = 1. Lower half: s = 1 and v = 2 - 2fy. fy = 0.25 gives s
            // 0.5 and v 1, fy = 0.5 gives the pure hue, fy = 0.75 gives v 0.5.
            hsv[1] = fy < 0.5f ? fy * 2 : 1;
            hsv[2] = fy < 0.5f ? 1 : 2 - fy * 2;
        } else if (touchArea == AREA_ALPHA) {
            float fx = Math.max(0, Math.min(1, (x - alphaRect.left) / alphaRect.width()));
            alpha = Math.round(fx * 255);
        } else {
            // The confirm and none areas skip the redraw and callback.
            return;
        }
        invalidate();
        // The listener is called on every down and move in the field or alpha strip, not just once
        // per gesture.
        if (listener != null)
            listener.onColorChanged(getColor());
    }
}
