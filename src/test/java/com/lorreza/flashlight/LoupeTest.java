/*
 * Tests the OCR screen's zoomable image: reaching it from the main screen's function grid, photo
 * capture into a FileProvider file, fitting the returned bitmap, and one- and two-finger gestures,
 * all checked through the view's matrix. setUp opens MainActivity, clicks grid cell 9 on the
 * function tab and builds OCRActivity from the intent that click produced. takePhoto does the
 * camera app's part by writing a JPEG to the save file, and receiveResult then answers the capture
 * request.
 */
package com.lorreza.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.support.v4.content.FileProvider;
import android.widget.GridView;

import com.lorreza.flashlight.ocr.OCRActivity;
import com.lorreza.flashlight.ocr.OCRImageView;
import com.lorreza.flashlight.ui.MainActivity;
import com.lorreza.flashlight.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoupeTest {
	ActivityController<OCRActivity> controller;
	OCRActivity activity;
	OCRImageView view;

	@Before
	public void setUp() throws Exception {
		// FileProvider caches its roots statically; each test has a new files dir.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The field is private, so reflection has to open it before the map is cleared.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Open through the 功能 tab's grid, cell 9.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_func).performClick();
		GridView grid = main.findViewById(R.id.func_grid);
		grid.performItemClick(null, 9, 9);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OCRActivity.class.getName(), open.getComponent().getClassName());
		// Built from the very intent MainActivity started, so any extras it set carry over.
		controller = Robolectric.buildActivity(OCRActivity.class, open).setup();
		activity = controller.get();
		view = (OCRImageView) ((FrameLayout) activity.findViewById(R.id.ocr_container)).getChildAt(0);
	}

	/** Taps 拍照, checks the camera request, and writes a 2000x1000 photo where the camera would. */
	private Intent takePhoto() throws Exception {
		activity.findViewById(R.id.ocr_photo).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture request must name a content URI under the app's FileProvider authority.
		assertEquals("com.lorreza.flashlight.fileprovider",
				camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.class).getAuthority());
		// A blank 2000 x 1000 (2:1) JPEG at the path the activity is expected to load from.
		FileOutputStream out = new FileOutputStream(FileUtil.getSaveFile(activity));
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return camera;
	}

	private float[] values() {
		float[] v = new float[9];
		view.matrix.getValues(v);
		return v;
	}

	/** A MotionEvent with pointers at x0,y0, x1,y1, ... */
	private void touch(int action, float... xy) {
		// Coordinates come in x, y pairs; a trailing odd value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer ids match their index; the values after the coordinates are meta state, button
		// state, x and y precision, device id, edge flags, source and flags.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * ACTION_POINTER_DOWN with pointer index 1 in the index bits: the second finger touching down.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN
			| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void returnedPhotoIsFittedAndShown() throws Exception {
		// The result data is null, so the activity has to read the photo back from the file.
		shadowOf(activity).receiveResult(takePhoto(), Activity.RESULT_OK, null);
		Bitmap shown = view.mDrawBitmap;
		assertEquals(2000, shown.getWidth());
		assertEquals(1000, shown.getHeight());
		// Wider than the box: fills its width, centred vertically.
		float scale = view.mWidth / 2000f;
		float[] v = values();
		assertEquals(scale, v[Matrix.MSCALE_X], 1e-4);
		assertEquals(0, v[Matrix.MTRANS_X], 1e-3);
		assertEquals((view.mHeight - 1000 * scale) / 2, v[Matrix.MTRANS_Y], 1e-3);
		// Destroying the activity is expected to recycle the bitmap that was shown.
		controller.destroy();
		assertTrue(shown.isRecycled());
	}

	@Test
	public void dragPansSpreadZoomsInPinchZoomsOut() {
		// From the identity matrix, a drag of (30, 20) translates by exactly that amount.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 120);
		float[] v = values();
		assertEquals(30, v[Matrix.MTRANS_X], 1e-3);
		assertEquals(20, v[Matrix.MTRANS_Y], 1e-3);

		// A new DOWN starts a fresh gesture; fingers 100 apart that spread to 140 give a scale of
		// 140 / 100 = 1.4.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(SECOND_DOWN, 100, 100, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 80, 100, 220, 100);
		float zoomed = values()[Matrix.MSCALE_X];
		assertEquals(1.4f, zoomed, 1e-4);
		// Pinching back to 100 apart lowers the scale.
		touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		assertTrue(values()[Matrix.MSCALE_X] < zoomed);
	}

	@Test
	public void cancelledCaptureChangesNothing() throws Exception {
		// A bitmap is already shown before any photo; cancelling must keep it, unrecycled, with
		// the matrix unchanged.
		Bitmap before = view.mDrawBitmap;
		float[] v = values();
		shadowOf(activity).receiveResult(takePhoto(), Activity.RESULT_CANCELED, null);
		assertSame(before, view.mDrawBitmap);
		assertFalse(before.isRecycled());
		assertArrayEquals(v, values(), 0);
	}

	@Test
	public void zoomIgnoresFourPixelJitterAndCentresOnMidpoint() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(SECOND_DOWN, 100, 100, 200, 100);
		// Spacing 100 -> 104: within 4 px, no zoom.
		touch(MotionEvent.ACTION_MOVE, 98, 100, 202, 100);
		assertEquals(1f, values()[Matrix.MSCALE_X], 1e-6);
		// 104 -> 120 zooms by 120 / 100, the spacing when zoom last applied, about the midpoint.
		touch(MotionEvent.ACTION_MOVE, 90, 100, 210, 100);
		assertEquals(1.2f, values()[Matrix.MSCALE_X], 1e-4);
		// Zooming by 1.2 about (150, 100) sets the x offset to 150 - 1.2 * 150 = -30, so the
		// midpoint maps onto itself.
		float[] mid = {150, 100};
		view.matrix.mapPoints(mid);
		assertEquals(150, mid[0], 1e-3);
		assertEquals(100, mid[1], 1e-3);
	}
}
