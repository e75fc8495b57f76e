/*
 * Base for a floating view shown as an overlay window through WindowManager. A subclass sets
 * moveView and touchView, then calls initParams, which builds top-left-anchored wrap-content
 * params at (x, y), registers dragging and adds moveView. Dragging moves the window by raw screen
 * deltas and calls doOnMove; a release exactly where the touch went down calls doOnTouch.
 * removeView removes the window at most once, guarded by haveRemove.
 */
package com.lorreza.flashlight.phonelight;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 用于悬浮窗口添加
 * */
public class BaseBean {
	
	boolean haveRemove = false;
	boolean canMove = true;
	WindowManager.LayoutParams params;
	WindowManager manager;
	
	float downX;
	float downY;
	float x;
	float y;
	View touchView;// touch监听的view，如果单独悬浮图标，则可以设置为和moveview一样
	View moveView;
	Context context;
	LayoutInflater inflater;
	int viewIndex;
	
	public BaseBean(Context context, LayoutInflater inflater, WindowManager manager) {
		this.context = context;
		this.inflater = inflater;
		this.manager = manager;
	}
	
	public BaseBean(Context context, LayoutInflater inflater, WindowManager manager, boolean canMove,
			int x, int y, int index) {
		this.context = context;
		this.inflater = inflater;
		this.manager = manager;
		this.canMove = canMove;
		this.x = x;
		this.y = y;
		viewIndex = index;
	}
	
	/**
	 * moveView must be set before this runs, because it is added to the window manager here; the
	 * overlay type is TYPE_APPLICATION_OVERLAY from Android O and TYPE_SYSTEM_ALERT below it.
	 */
	protected void initParams(boolean isFocusable) {
		params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = (int)x;
		params.y = (int)y;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		
		if (!isFocusable) {
			// 不可聚焦
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		
		params.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type =WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// The window title is viewIndex as text.
		params.setTitle(viewIndex + "");
		
		regTouch(touchView, moveView);
		
		manager.addView(moveView, params);
	}
	
	protected void regTouch(View touchView, final View moveView) {
		if(canMove && touchView != null && moveView != null) {
			touchView.setOnTouchListener(new View.OnTouchListener() {
				private float lastX;
				private float lastY;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = lastX = event.getRawX();
						downY = lastY = event.getRawY();
						
						break;
					case MotionEvent.ACTION_UP:
						// A tap counts only when the finger lifts at exactly its down coordinates;
						// any drag in between skips doOnTouch.
						if(event.getRawX() == downX && event.getRawY() == downY) {
							doOnTouch();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Raw screen coordinates are used because the window itself moves, which
						// would shift view-local coordinates. Example: lastX 100, now 112, so x
						// grows by 12 and the window moves right by 12.
						final float disX = event.getRawX() - lastX;
						final float disY = event.getRawY() - lastY;
						x += disX;
						y += disY;
						params.x = (int)x;
						params.y = (int)y;
						manager.updateViewLayout(moveView, params);
						lastX = event.getRawX();
						lastY = event.getRawY();
						
						doOnMove(x, y);
						break;
					}
					
					return true;
				}
			});
			
		}
	}
	
	public void doOnTouch() {
		
	}
	
	public void doOnMove(float movex, float movey) {
		
	}
	
	public void removeView() {
		if(manager != null && moveView != null && !haveRemove) {
			manager.removeView(moveView);
			haveRemove = true;
		}
	}
	
}
