package com.lorreza.flashlight.ui.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.UiUtil;

/**
 * Compass dial turned by the heading: the dial bitmap rotates, the north pointer at the top and
 * the heading text in the centre stay fixed.
 */
public class SmallCompassView extends View {
    private static final String[] DIRS = {"北", "东", "南", "西"};

    private Bitmap dialBmp;
    private int value = 0;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path pointer = new Path();

    public SmallCompassView(Context context) {
        this(context, null);
    }

    public SmallCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(context.getResources().getColor(R.color.white));
        textPaint.setColor(context.getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        redPaint.setColor(0xffe53935);
        redPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Heading in degrees (0 = north); call invalidate() to redraw. */
    public void setValue(int value) {
        this.value = value;
    }

    /** Frees the dial bitmap; it is drawn again on the next size change. */
    public void recycle() {
        UiUtil.clearBmp(dialBmp);
        dialBmp = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recycle();
        if (w > 0) {
            dialBmp = createDial(w);
        }
        // Pointer: a small triangle at the top edge pointing to the dial.
        pointer.reset();
        pointer.moveTo(w / 2f - w / 24f, 0);
        pointer.lineTo(w / 2f + w / 24f, 0);
        pointer.lineTo(w / 2f, w / 12f);
        pointer.close();
    }

    /** Ring with a tick every 10° (long every 30°) and 北/东/南/西, 北 in red. */
    private Bitmap createDial(int size) {
        Bitmap bmp = UiUtil.createBitmap(size, size);
        if (bmp == null) {
            return null;
        }
        Canvas c = new Canvas(bmp);
        float r = size / 2f, ring = r * 5 / 6;
        c.drawCircle(r, r, ring, linePaint);
        textPaint.setTextSize(size / 9f);
        redPaint.setTextSize(size / 9f);
        for (int d = 0; d < 360; d += 10) {
            c.save();
            c.rotate(d, r, r);
            c.drawLine(r, r - ring, r, r - ring + (d % 30 == 0 ? size / 14f : size / 28f), linePaint);
            if (d % 90 == 0) {
                c.drawText(DIRS[d / 90], r, r - ring + size / 5f, d == 0 ? redPaint : textPaint);
            }
            c.restore();
        }
        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        if (UiUtil.isBitmapNotNull(dialBmp)) {
            // Turning the dial by -heading keeps its 北 toward real north.
            canvas.save();
            canvas.rotate(-value, w / 2f, w / 2f);
            canvas.drawBitmap(dialBmp, 0, 0, null);
            canvas.restore();
        }
        canvas.drawPath(pointer, redPaint);
        textPaint.setTextSize(w / 7f);
        canvas.drawText(value + "°", w / 2f, w / 2f + w / 20f, textPaint);
    }
}
