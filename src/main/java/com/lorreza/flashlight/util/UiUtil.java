/*
 * Static helpers shared by the screens: text and unit checks, storage paths, runtime permission
 * requests, install-age and date checks, clickable agreement links, and bitmap creation, freeing
 * and saving. The permission helper asks with LightUtil.LIGHT_REQUEST_CODE, so results reach the
 * requesting activity under that code. The bitmap helpers treat a null bitmap and a recycled one
 * alike.
 */
package com.lorreza.flashlight.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.ad.AdControlFileUtil;
import com.lorreza.flashlight.ui.SimpleWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UiUtil {
	/**
	 * 2 * 24 * 60 * 60 * 1000 ms, two days.
	 */
	private static final long TWO_DAY = 2L * 24 * 60 * 60 * 1000;

	public static boolean isStringNull(String str) {
		// Text made only of whitespace counts as null too.
		return str == null || str.trim().length() == 0;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
		// + 0.5 = 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// scaledDensity also follows the user's font size setting, so text sizes scale with it.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 根据存储卡的挂载状态获取存储目录
	 * @return sdcard目录或缓存目录
	 */
	public static String getSdPath(Context context) {
		// Non-removable storage counts as usable even when it is not reported mounted; only
		// removable storage that is not mounted falls back to the app's cache dir.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !isExternalStorageRemovable()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return context.getCacheDir().getAbsolutePath();
		}
	}

	@SuppressLint("NewApi")
	private static boolean isExternalStorageRemovable() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		}
		// Before Gingerbread, storage is taken as removable.
		return true;
	}

	/**
	 * True when the permission is granted; otherwise asks for it with LightUtil.LIGHT_REQUEST_CODE
	 * (when context is an Activity) and answers false.
	 */
	public static boolean initPermission(Context context, String permission) {
		// Below Android 6 permissions are granted at install, so there is nothing to ask.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (context instanceof Activity) {
			((Activity) context).requestPermissions(new String[]{permission}, LightUtil.LIGHT_REQUEST_CODE);
		}
		// The answer comes later through onRequestPermissionsResult, and callers act on it there.
		return false;
	}

	/**
	 * An empty result, as from a cancelled request, counts as not granted.
	 */
	public static boolean hasAllPermissionsGranted(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		// One denied entry is enough to return false.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The UMENG_CHANNEL meta-data of the manifest, or "" when it cannot be read.
	 */
	public static String getChannelName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				String channel = info.metaData.getString("UMENG_CHANNEL");
				if (channel != null) {
					return channel;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This is also reached when the key is absent or does not hold a string.
		return "";
	}

	/**
	 * More than two days since the app was first installed.
	 */
	public static boolean isMoreTwoDay() {
		try {
			long installTime = Myapp.mContext.getPackageManager()
					.getPackageInfo(Myapp.mContext.getPackageName(), 0).firstInstallTime;
			// firstInstallTime stays the same across updates, so the age counts from the first
			// install.
			return System.currentTimeMillis() - installTime > TWO_DAY;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package cannot be looked up, the app is treated as newly installed.
		return false;
	}

	/**
	 * More than two days since AdControlFileUtil.limitDate (yyyy-MM-dd); false while no date is
	 * known.
	 */
	public static boolean isMoreTwoDaySinceLimit() {
		if (isStringNull(AdControlFileUtil.limitDate)) {
			return false;
		}
		try {
			// The date parses to midnight of that day in the default time zone, so the check turns
			// true two full days after that midnight; parse reads from the start of the text and
			// may ignore text that follows the date.
			long limit = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
					.parse(AdControlFileUtil.limitDate.trim()).getTime();
			return System.currentTimeMillis() - limit > TWO_DAY;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Makes 《用户协议》 and 《隐私政策》 in the text open their pages in SimpleWebView.
	 */
	public static void setTextClick(final Activity activity, TextView textView) {
		String text = textView.getText().toString();
		SpannableString ss = new SpannableString(text);
		// One channel name picks a second pair of agreement pages.
		boolean huawei = "huawei".equals(getChannelName(activity));
		setSpan(activity, ss, text, "《用户协议》", huawei
				? "http://app-docs.example/ql/flashlight_user_huawei.html"
				: "http://app-docs.example/ql/flashlight_user.html");
		setSpan(activity, ss, text, "《隐私政策》", huawei
				? "http://app-docs.example/ql/flashlight_secret_huawei.html"
				: "http://app-docs.example/ql/flashlight_secret.html");
		textView.setText(ss);
		// Without a LinkMovementMethod the ClickableSpans would not receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void setSpan(final Activity activity, SpannableString ss, String text, String part, final String url) {
		// Only the first occurrence of the marker is linked; a text without it is left as it is.
		int start = text.indexOf(part);
		if (start < 0) {
			return;
		}
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(activity, SimpleWebView.class);
				intent.putExtra("url", url);
				activity.startActivity(intent);
			}
		}, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public static boolean isBitmapNotNull(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * A blank bitmap, or null when there is no memory for it.
	 */
	public static Bitmap createBitmap(int width, int height) {
		try {
			// ARGB_8888 takes four bytes a pixel, so a 1080 by 1080 bitmap needs 4,665,600 bytes.
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void clearBmp(Bitmap bitmap) {
		if (isBitmapNotNull(bitmap)) {
			bitmap.recycle();
		}
	}

	/**
	 * Writes the bitmap to folderPath/fileName; with recycle set, the bitmap is freed afterwards.
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String folderPath, String fileName,
			Bitmap.CompressFormat format, int quality, boolean recycle) {
		if (!isBitmapNotNull(bitmap)) {
			return false;
		}
		FileUtil.mkDirs(folderPath);
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(new File(folderPath, fileName));
			// The result is what compress reports; a file that cannot be opened leaves it false.
			// For PNG the quality value is ignored.
			saved = bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Freeing sits in finally, so a recycle request holds even when writing fails.
			if (recycle) {
				clearBmp(bitmap);
			}
		}
		return saved;
	}
}
