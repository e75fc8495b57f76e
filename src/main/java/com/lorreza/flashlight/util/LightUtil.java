/*
 * Turns the camera flash on as a steady torch and off again through one shared static Camera,
 * where non-null means the device is held. Opening takes the camera, sets FLASH_MODE_TORCH and
 * starts a preview on a throwaway SurfaceTexture(0). On any exception the stack trace is printed
 * and CAMERA permission is requested. The pause methods only change flash mode and keep the camera
 * held, while closeLight stops the preview and releases it, so paused use still needs closeLight
 * to free the camera.
 */
package com.lorreza.flashlight.util;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.ui.SettingActivity;

public class LightUtil {
	public static Camera camera = null;
	public static final int LIGHT_REQUEST_CODE = 1234;

	/**
	 * Toggles by holding or releasing the camera rather than by flash mode, so a camera paused
	 * with pauseLight is released here rather than lit.
	 */
	public static void openOrCloseLight(Context context) {//开关手电筒
		if (camera == null) {
			openLight(context);
		} else {
			closeLight();
		}
	}

	public static void openLightForStart(Context context) {//"开启"手电筒
		try {

			if (camera == null) {
				// Opens only if SettingActivity.SETTING_KEY is true (default true) and no camera is held yet.
				if (Myapp.mSettings.getBoolean(SettingActivity.SETTING_KEY, true)) {
					camera = Camera.open();
					Camera.Parameters params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
					camera.setPreviewTexture(new SurfaceTexture(0));
					camera.startPreview();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			UiUtil.initPermission(context, Manifest.permission.CAMERA);
		}
	}

	public static void openLight(Context context) {//打开手电筒
		try {
			// Releases any held camera first, since Camera.open fails while the camera is already
			// in use.
			closeLight();
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();

		} catch (Exception e) {
			e.printStackTrace();
			UiUtil.initPermission(context, Manifest.permission.CAMERA);
		}
	}

	public static void pauseOrStartLight(Context context) {//开关手电筒
		try {
			if (camera == null) {
				camera = Camera.open();
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
			} else {
				Camera.Parameters parameter = camera.getParameters();
				// Keeps the camera held and only flips the flash between torch and off.
				if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
					parameter
							.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				} else {
					parameter
							.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}
				camera.setParameters(parameter);
			}

		} catch (Exception e) {
			e.printStackTrace();
			UiUtil.initPermission(context, Manifest.permission.CAMERA);
		}
	}

	public static void pauseLight() {
		if (camera != null) {
			Camera.Parameters parameter = camera.getParameters();
			// The flash goes dark but the preview keeps running and the camera stays held.
			parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameter);
		}
	}

	public static void startLight(Context context) {
		try {
			if (camera == null) {
				camera = Camera.open();
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();

			} else {    //camera已打开时只切换闪光灯模式
				Camera.Parameters parameter = camera.getParameters();
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UiUtil.initPermission(context, Manifest.permission.CAMERA);
		}
	}

	public static void closeLight() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

}
