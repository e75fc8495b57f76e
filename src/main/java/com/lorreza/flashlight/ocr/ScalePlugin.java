/*
 * Turns two-finger gestures into zoom and pan on a Matrix shared with a BaseDrawView.
 * ACTION_POINTER_DOWN records both pointers, their spacing and their midpoint. Each ACTION_MOVE
 * derives a scale factor from the change in spacing and a translation from the midpoint's move,
 * applies both to the matrix and invalidates the view.
 */
package com.lorreza.flashlight.ocr;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

public class ScalePlugin {
	
	public float x0, x1;
	public float y0, y1;
	float oldDist = 1.0f;
	PointF mid = new PointF();
	public float scale = 1.0F;
	float tranX = 0f;
	float tranY = 0f;
	int xTranCount = 0;
	int yTranCount = 0;
	
	private Matrix matrix;
	private BaseDrawView drawView;

	public ScalePlugin(BaseDrawView drawView, Matrix matrix)
	{
		this.drawView = drawView;
		this.matrix = matrix;
	}
	
	public void scaleMode(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			drawView.isRateMode = true;
			x0 = event.getX(0);
            y0 = event.getY(0);
			x1 = event.getX(1);
			y1 = event.getY(1);
			oldDist = MathUtil.spacing(event);
			MathUtil.midPoint(mid, event);
			break;
		case MotionEvent.ACTION_MOVE:
			float tx0 = event.getX(0);
            float ty0 = event.getY(0);
			float tx1 = event.getX(1);
			float ty1 = event.getY(1);
			
			/**
			 * 两指间距变化超过阈值时才进行缩放
			 * */
			double subLen = MathUtil.distance(tx0, ty0, tx1, ty1) - MathUtil.distance(x0, y0, x1, y1);
			// Only a spacing change above 4 px between events zooms, with scale = new / old
			// spacing, e.g. 200 to 220 gives 1.1; smaller changes give 1, so jitter does not zoom.
			// oldDist is updated only when a zoom happens.
			if(Math.abs(subLen) > 4){
				float newDist = MathUtil.spacing(event);
				scale = newDist / oldDist;
				
				oldDist = newDist;
			}else{
				scale = 1.0f;
			}
			//平移操作检测
			if((tx0-x0)*(tx1-x1) > 0)//两指同时向右或左移动
			{
				float xs = (tx0+ tx1)/2;
				
				if(xs>mid.x)
				{
					tranX = xs- mid.x;
					xTranCount++;
				}
				else
				{
					tranX = xs- mid.x;
					xTranCount--;
				}
				mid.x=xs;
			}else
			{
				tranX = 0;
			}

			if((ty0-y0)*(ty1-y1) > 0)//两指同时向上或下移动
			{

				float ys = (ty0 + ty1)/2;
				if(ys > mid.y)
				{					
					tranY = ys - mid.y;
					yTranCount++;
					
				}
				else
				{
					tranY = ys - mid.y;
					yTranCount--;

				}
				mid.y=ys;

			}else
			{
				tranY = 0;
			}						
			

			x0 = tx0;
			x1 = tx1;
			y0 = ty0;
			y1 = ty1;


			/**
			 * 缩放，已到最小时不再缩小，已到最大时不再放大
			 * */
			if (!((matrix.mapRadius(1) <= 0.1) && (scale < 1))
					&& !((matrix.mapRadius(1) >= 800) && (scale > 1)))
			{
				matrix.postScale(scale, scale, mid.x , mid.y);// 縮放
			}
			
			
			/**
			 * 平移
			 * */
			matrix.postTranslate(tranX, tranY);
			drawView.invalidate();
			break;
		}
	}
}
