/*
 * Shows a bitmap in a custom view, fitted and centred by one Matrix, and lets the user pan it with
 * one finger and zoom or pan with two. The constructor picks the view size and bitmap, then
 * common() reads the bitmap size, builds the fit-and-centre matrix, a paint and a canvas over the
 * bitmap. initPlugin() gives the same Matrix object to ScalePlugin, so both touch paths edit the
 * one transform that onDraw applies. isRateMode, from BaseDrawView, is set while two pointers are
 * down and blocks single-finger panning until the next ACTION_DOWN.
 */
package com.lorreza.flashlight.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.util.UiUtil;

public class OCRImageView extends BaseDrawView {
	
	/**
	 * 图片的实际宽度
	 */
	public int bw = Myapp.getmSWidth();
	/**
	 * 图片的实际高度
	 */
	public int bh = Myapp.getmSHeight();
	/**
	 * 对实际图片进行操作的过程中的matrix变换
	 * */
	public Matrix matrix = new Matrix();
	float scale = 1.0F;
	private float startX;
	private float startY;
	private float moveX;
	private float moveY;
	
	private ScalePlugin scalePlugin;
	
	public int mWidth;
	public int mHeight;
	
	public Bitmap mDrawBitmap;
	public Canvas mDrawCanvas;
	public Paint mPaint;
	
	public OCRImageView(Context context, int width, int height, Bitmap bitmap) {
		super(context);
		
		// A zero or negative width or height falls back to a square whose side is the screen width
		// from Myapp.
		if (width > 0 && height > 0)
		{
			mWidth = width;
			mHeight = height;
		}
		else
		{
			mWidth = mHeight = Myapp.getmSWidth();
		}
		// A bitmap that fails UiUtil.isBitmapNotNull is replaced by a blank one of the view size,
		// so mDrawCanvas always has a target.
		if (UiUtil.isBitmapNotNull(bitmap))
		{
			mDrawBitmap = bitmap;
		}
		else
		{
			mDrawBitmap = UiUtil.createBitmap(mWidth, mHeight);
		}
		
		common(context);
		initPlugin();
	}
	
	private void initPlugin()
	{
		scalePlugin = new ScalePlugin(this, matrix);
	}
	
	/**
	 * Resets the matrix to fit the whole bitmap inside mWidth x mHeight, keeping its aspect ratio
	 * and centring it. Example: a 1000x500 bitmap in a 500x500 view gives bitWHR 2 > 1, so scale =
	 * 500/1000 = 0.5, drawn height 250, translate (0, 125).
	 */
	private void initScaleTran()
	{
		float tempTranX = 0;
		float tempTranY = 0;
		
		float bitWHR = bw * 1.0f / bh;
		float screenWHR = mWidth * 1.0f / mHeight;
		matrix.reset();
		
		// A bitmap relatively wider than the view is fitted to the view width and centred
		// vertically; here tempTranX is 0 because tempW equals mWidth.
		if (bitWHR > screenWHR)//如果图片宽屏
		{
			//以图片的宽为基准 图片铺满容器的宽
			float tempW = mWidth;//图片容器的宽
			float tempH = bh * tempW / bw;//根据容器的宽算出图片应该的高
			scale = tempW/bw;			
			matrix.postScale(scale, scale);//根据需要缩放的比值缩放
			tempTranX = (mWidth - tempW) / 2;// 图片左上角水平坐标
			tempTranY = (mHeight - tempH) / 2;// 图片左上角垂直坐标
			matrix.postTranslate(tempTranX, tempTranY);//根据偏移量偏移图片（bitmap）
		}
		else
		{
			//以图片的高为基准，图片铺满容器高
			float tempH = mHeight;//图片容器的高
			float tempW = bw * tempH / bh;//根据容器的高算出图片应该的宽
			scale = tempH/bh;			
			matrix.postScale(scale, scale);//根据需要缩放的比值缩放
			tempTranX = (mWidth - tempW) / 2;// 图片左上角水平坐标
			tempTranY = (mHeight - tempH) / 2;// 图片左上角垂直坐标
			matrix.postTranslate(tempTranX, tempTranY);//根据偏移量偏移图片（bitmap）
		}
		//获取对应矩阵的映射点，即（0,0）在矩阵中对应的点
		float[] temp = new float[2];
		matrix.mapPoints(temp);
	}
	
	/**
	 * getBWH must run before initScaleTran, which reads bw and bh.
	 */
	private void common(Context context) {
		getBWH();
		initScaleTran();
		createPaint();
		mDrawCanvas = new Canvas();
		mDrawCanvas.setBitmap(mDrawBitmap);
	}

	/**
	 * With no bitmap, the screen size from Myapp stands in for the bitmap size.
	 */
	private void getBWH()
	{
		if (mDrawBitmap != null){
			bw = mDrawBitmap.getWidth();
			bh = mDrawBitmap.getHeight();
		}
		else{
			bw =  Myapp.getmSWidth();
			bh = Myapp.getmSHeight();
		}
	}
	
	
	private void createPaint()
	{
		mPaint = initPaint();
	}
	
	private Paint initPaint() {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		return mPaint;
	}
	
	/**
	 * 替换显示的bitmap并重置matrix
	 * */
	public void setImgToCanvas(Bitmap bitmap)
	{
		// The old bitmap goes through UiUtil.clearBmp before the reference is replaced, then the
		// size is reread and the fit is rebuilt for the new bitmap.
		UiUtil.clearBmp(mDrawBitmap);
		mDrawBitmap = bitmap;
		getBWH();
		
		//恢复 matrix
		initScaleTran();
		invalidate();
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// The grey fill covers the whole view; the matrix then places the bitmap, which is always
		// drawn at its own origin.
		canvas.drawColor(0xFFAAAAAA);
		canvas.setMatrix(matrix);
		
		if (UiUtil.isBitmapNotNull(mDrawBitmap))
		{
			canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One pointer goes to drawMode for panning; two or more go to ScalePlugin. Returning true
		// keeps the view receiving the rest of the gesture.
		int pc = event.getPointerCount();
		if (pc == 1)
		{
			float x = event.getX();
			float y = event.getY();
			drawMode(event, x, y);
		}
		else
		{
			isRateMode = true;
			scalePlugin.scaleMode(event);
		}
	
		return true;
	}
	
	
	/**
	 * ACTION_DOWN clears isRateMode so a fresh touch can pan; moves are ignored while it is still
	 * set, so a finger left down after a pinch does not pan until it touches down again.
	 */
	private boolean drawMode(MotionEvent event, float x, float y)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isRateMode) {
				isRateMode = false;
			}
			touch_start(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRateMode) {
				touch_move(x, y);
			}
			break;
		}
		return true;
	}
	
	protected void touch_start(float x, float y) {
		startX = x;
		startY = y;
		invalidate();
	}

	/**
	 * Translates by the change since the previous event, then makes the current point the new
	 * start so deltas don't add up. Example: start (100,100), move to (110,95) gives
	 * postTranslate(10,-5).
	 */
	protected void touch_move(float x, float y) {
		moveX = x - startX;
		moveY = y - startY;

		startX = x;
		startY = y;

		//单指move
		matrix.postTranslate(moveX, moveY);
		invalidate();
	}
	
	public void clear()
	{
		UiUtil.clearBmp(mDrawBitmap);
	}

}
