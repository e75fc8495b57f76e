/*
 * Draws a square bubble-level dial. onMeasure makes the view a square on the shorter measured side
 * and fixes the center and radius. onDraw outlines the circle and, when either tilt value is
 * nonzero, paints a filled half-disc and an ellipse rotated toward the tilt. The float setters
 * truncate to int and do not request a redraw, so callers must invalidate the view to show new
 * values.
 */
package com.lorreza.flashlight.ui.gradienter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.UiUtil;

/**
 * 绘制小圆气泡
 *
 */
public class SmallGradienterView extends View {

    private Canvas mCanvas;

    /**
     * Half the side minus 5 px, so a 200 px view gives radius 95 around center 100.
     */
    private int levelCircleRadius;
    int x0;
    int y0;

    private int width;

    RectF rectf=new RectF();
    RectF arcRectf=new RectF();

    private int zVal = 0;
    private int yVal = 0;

    private Paint whitePaint=new Paint();
    private Paint whiteFillPaint;
    private Paint grayPaint;
    private Paint grayboardPaint;
    private Rect mCenterTextRect;
    private Paint mCenterPaint;

    public int getzVal() {
        return zVal;
    }

    public void setzVal(float zVal) {
        this.zVal = (int) zVal;
    }

    public int getyVal() {
        return yVal;
    }

    public void setyVal(float yVal) {
        this.yVal = (int) yVal;
    }

    public SmallGradienterView(Context context) {
        this(context, null);
    }

    public SmallGradienterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallGradienterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(2);
        whitePaint.setColor(context.getResources().getColor(R.color.white));

        whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xff018dca);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xff80cbf6);

        grayboardPaint = new Paint();
        grayboardPaint.setStyle(Paint.Style.STROKE);
        grayboardPaint.setAntiAlias(true);
        grayboardPaint.setStrokeWidth(2);
        grayboardPaint.setColor(context.getResources().getColor(R.color.deepGray));

        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(UiUtil.sp2px(context,19));
        mCenterPaint.setColor(0xffc10000);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        mCanvas = canvas;

        drawCircle();

    }

    private void drawCircle() {
        // save and restore bracket the rotation below so it does not carry into later drawing on
        // the same canvas.
        mCanvas.save();
        mCanvas.drawCircle(x0, y0, levelCircleRadius, whitePaint);

        if(zVal!=0||yVal!=0) {
            float valTran;
            float valX = x0 - levelCircleRadius;
            float valY = y0 - levelCircleRadius;
            // zVal / Math.abs(zVal) is integer division, so it gives the sign, +1 or -1. The
            // offset shrinks linearly with magnitude: radius 95, center 100 and zVal 90 give 100 +
            // 95 * 0.5 = 147.5, and zVal 180 lands on the center.
            if(zVal!=0)
                valX = x0 + (zVal / Math.abs(zVal)) * levelCircleRadius * (1 - Math.abs(zVal) * 1f / 180);
            if(yVal!=0)
                valY = y0 + (yVal / Math.abs(yVal)) * levelCircleRadius * (1 - Math.abs(yVal) * 1f / 180);

            // The ellipse's half-height is the distance from the center for whichever tilt is
            // larger, so zVal 90 with yVal 30 gives 47.5; its width stays the inset diameter.
            if (Math.abs(zVal) > Math.abs(yVal)) {
                valTran = Math.abs(x0 - valX);
            } else {
                valTran = Math.abs(y0 - valY);
            }


            rectf.set(x0 - levelCircleRadius + 2, y0 - valTran, x0 + levelCircleRadius - 2, y0 + valTran);

            // yVal 0 gives 90 or -90 by zVal's sign, and zVal 0 gives 0 for negative yVal and 180
            // for positive yVal.
            float angelShort = 0;
            if (yVal == 0) {
                if (zVal > 0) {
                    angelShort = 90;
                } else
                    angelShort = -90;
            } else if (zVal == 0) {
                if (yVal < 0) {
                    angelShort = 0;
                } else
                    angelShort = 180;
            } else {
                // atan yields -90..90 degrees, so for positive yVal the angle is moved half a
                // turn: zVal 10 and yVal 10 give -45 + 180 = 135.
                angelShort = (float) Math.toDegrees((float) Math.atan(-zVal * 1.0f / yVal));
                if (yVal > 0) {
                    if (zVal > 0)
                        angelShort += 180;
                    else
                        angelShort += -180;
                }
            }
            mCanvas.rotate(angelShort, x0, y0);

            // Inset 2 px to sit inside the stroked outline; a 180 degree sweep from 0 with
            // useCenter true fills the half below the center before the rotation applies.
            arcRectf.set(x0 - levelCircleRadius + 2, y0 - levelCircleRadius + 2, x0 + levelCircleRadius - 2, y0 + levelCircleRadius - 2);
            mCanvas.drawArc(arcRectf, 0, 180, true, whiteFillPaint);

            mCanvas.drawOval(rectf, grayPaint);
            mCanvas.drawOval(rectf, grayboardPaint);
        }
        mCanvas.restore();
    }


    /**
     * Centers the text horizontally on x0 with its baseline half the text height above y0; it
     * draws through mCanvas, so it works only during onDraw.
     */
    private void drawCenterText(int val) {
        String text = val + "°";
        mCenterPaint.getTextBounds(text, 0, text.length(), mCenterTextRect);
        int textWidth = mCenterTextRect.width();
        int textHeight = mCenterTextRect.height();
        mCanvas.drawText(text, x0 - textWidth / 2, y0 - textHeight / 2, mCenterPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both sizes are read regardless of measure mode, and the smaller one becomes the square
        // side.
        width = Math.min(widthSize, heightSize);

        levelCircleRadius = width / 2 - 5;
        x0 = width / 2;
        y0 = x0;

        setMeasuredDimension(width, width);
    }

}
