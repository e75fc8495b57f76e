/*
 * Draws a single line of text and, when the text is wider than the view, scrolls it left as a
 * marquee on a Handler loop. layoutView caches the view width, the text width and a vertically
 * centred baseline. setText, refresh, onMeasure and window focus changes all call it. startMove
 * begins the loop and stopMove ends it. Each tick of moveRun updates posX and drawingText and
 * invalidates, and onDraw then paints drawingText at posX.
 */
package com.lorreza.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorreza.flashlight.util.HorseInfo;

/**
 * 滚动文字
 */
public class CustomTextView extends View{
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private TextPaint paint;
    private RectF rf;
    private String mText;
    /**
     * This gap is drawn between two copies of the text, so the second copy follows the first as it
     * scrolls off.
     */
    private String space = "              ";
    private int width;
    private float textWidth;
    private String drawingText = "";
    /**
     * This is the horizontal draw offset in pixels. It goes negative while scrolling.
     */
    private int posX = 0;
    private float posY = 50;
    private Handler mHandler = new Handler();
    /**
     * The delay in milliseconds between scroll frames.
     */
    public static final int INVALIDATE_TIME = 15;
    public boolean exitFlag;
    /**
     * The pause in milliseconds each time the text comes back to its start position.
     */
    public static final int WAIT_TIME = 1500;

    private void initView(){
        paint = new TextPaint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(0xffffffff);
        // The text size comes from the shared HorseInfo.size. refresh reapplies it after that
        // value changes.
        paint.setTextSize(HorseInfo.size);
        rf = new RectF(0,0,0,0);
    }

    public void refresh(){
        paint.setTextSize(HorseInfo.size);
        layoutView();
    }

    public void setPaintColor(int color){
        paint.setColor(color);
    }

    public void setText(String text){
        mText = text;
        drawingText = mText;
        layoutView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        layoutView();
    }

    private void layoutView(){
        width = getWidth();
        rf.right = width;
        rf.bottom = getHeight();
        // mText is measured without a null check, so setText must run before the first measure,
        // focus change or refresh.
        textWidth = paint.measureText(mText, 0, mText.length());
        posY = getTextDrawingBaseline(paint,rf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawingText is empty until setText, so nothing is drawn before then.
        if(getVisibility()==VISIBLE&& !TextUtils.isEmpty(drawingText)){
            canvas.save();
            canvas.drawText(drawingText, 0, drawingText.length(), posX, posY, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopMove();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        layoutView();
    }

    private Runnable moveRun = new Runnable() {
        @Override
        public void run() {
            // When the text fits, posX stays 0, but the loop keeps polling every 15 ms. Scrolling
            // starts if the width or text later changes so that it no longer fits.
            if(width >= textWidth){
                posX = 0;
                mHandler.postDelayed(this, INVALIDATE_TIME);
                invalidate();
            } else {
                // Drawing two copies means that as the first copy leaves on the left, the second
                // fills the view.
                drawingText = mText+space+mText;
                posX -= HorseInfo.speed;
                // A pause happens when posX lands within half a step of 0. With speed 4, a wrap
                // sets posX to 4, the next tick gives 0, which is in [-2, 2], so the loop waits
                // 1500 ms.
                if(posX >= -1*HorseInfo.speed/2 && posX <= HorseInfo.speed/2){
                    mHandler.postDelayed(this, WAIT_TIME);
                    invalidate();
                } else {
                    // The wrap happens once the first copy and the gap have both scrolled out.
                    // Resetting posX to one step right of 0 makes the next tick land on 0 and
                    // trigger the pause.
                    if( posX< -1 * textWidth - paint.measureText(space,0,space.length()))
                        posX = HorseInfo.speed;
                    invalidate();
                    // With exitFlag set, the loop stops rescheduling and rewinds posX so the text
                    // is drawn from its start.
                    if(!exitFlag)
                        mHandler.postDelayed(this, INVALIDATE_TIME);
                    else
                        posX = 0;
                }
            }
        }
    };

    private void stopMove(){
        exitFlag = true;
        // Removing callbacks with null clears moveRun and anything else pending on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void startMove(){
        exitFlag = false;
        // The first scroll tick runs 3000 ms after this call.
        mHandler.postDelayed(moveRun, 3000);
    }

    public static float getTextDrawingBaseline(Paint paint, RectF targetRect) {
        float textDrawingBaseline = 0f;
        if (paint != null && targetRect != null) {
            Paint.FontMetrics fontMetric = paint.getFontMetrics();
            // Centres the font's top-to-bottom box vertically in the rect. For a height of 100,
            // top -40 and bottom 10: (100 - 10 - 40) / 2 = 25, and 25 + 40 = 65. The text then
            // spans 25 to 75.
            textDrawingBaseline = targetRect.top + (targetRect.height() - fontMetric.bottom + fontMetric.top) / 2 - fontMetric.top;
        }
        return textDrawingBaseline;
    }
}
