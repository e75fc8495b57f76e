package com.lorreza.flashlight.ocr;

import android.content.Context;
import android.view.View;

/**
 * Base of the drawing views; ScalePlugin sets isRateMode while two fingers are down.
 */
public class BaseDrawView extends View {

	public boolean isRateMode = false;

	public BaseDrawView(Context context) {
		super(context);
	}
}
