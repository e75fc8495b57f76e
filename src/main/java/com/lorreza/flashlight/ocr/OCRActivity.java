package com.lorreza.flashlight.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.FileUtil;
import com.lorreza.flashlight.util.UiUtil;

import java.io.File;

/**
 * Loupe: photographs with the system camera and shows the photo in an OCRImageView to pan and zoom.
 */
public class OCRActivity extends BaseActivity implements View.OnClickListener {

	private static final int TAKE_PHOTO = 1;
	/**
	 * Longest side kept when decoding; bigger photos are sampled down by powers of two.
	 */
	private static final int MAX_SIDE = 2048;

	OCRImageView ocrImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr_layout);
		((TextView) findViewById(R.id.top_title)).setText(R.string.ocr_title);
		// Zero size: a square box as wide as the screen.
		ocrImageView = new OCRImageView(this, 0, 0, null);
		((FrameLayout) findViewById(R.id.ocr_container)).addView(ocrImageView);
		findViewById(R.id.ocr_photo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Holding CAMERA in the manifest makes the camera intent need it granted.
		if (UiUtil.initPermission(this, android.Manifest.permission.CAMERA)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
					"com.lorreza.flashlight.fileprovider", FileUtil.getSaveFile(this)));
			startActivityForResult(intent, TAKE_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			Bitmap bitmap = decode(FileUtil.getSaveFile(this));
			if (bitmap != null) {
				ocrImageView.setImgToCanvas(bitmap);
			}
		}
	}

	private Bitmap decode(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ocrImageView.clear();
	}
}
