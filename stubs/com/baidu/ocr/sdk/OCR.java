/*
 * Stand-in for the cloud OCR SDK (com.baidu.ocr.sdk), which no package registry serves. It has no
 * token service to reach here, so initAccessToken always answers onError.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener listener, Context context) {
        listener.onError(new OCRError("no token service"));
    }
}
