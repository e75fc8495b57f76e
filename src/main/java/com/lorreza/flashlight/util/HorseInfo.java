/*
 * Holds shared, mutable display settings whose sizes are read once from Myapp's screen dimensions
 * at class load: the maximum is the shorter side and the starting size half of it.
 */
package com.lorreza.flashlight.util;

import com.lorreza.flashlight.Myapp;

public class HorseInfo {
	public static final int MAX_SPEED = 50; // 马灯最大速度
	public static final int MAX_SIZE = Myapp.getmSWidth() > Myapp.getmSHeight()
			? Myapp.getmSHeight() : Myapp.getmSWidth(); // 马灯最大尺寸

	public static int speed = 4; // 马灯当前速度
	public static int size = (Myapp.getmSWidth() > Myapp.getmSHeight()
			? Myapp.getmSHeight() : Myapp.getmSWidth()) / 2; // 马灯当前尺寸
	public static int textColor = 0xffffffff; // 文字颜色
	public static int bgColor = 0x1A56619F; // 背景颜色
}
