/*
 * Helpers for app file storage: making folders, deleting files, writing text to a timestamped
 * file, and copying drawable or asset data onto external storage under the folder suffixes
 * declared here. Paths are built by concatenating UiUtil.getSdPath with those suffixes, and I/O
 * errors are printed rather than thrown.
 */
package com.lorreza.flashlight.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorreza.flashlight.Myapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static final String CARD_CAMERA = "/flashlight/camera/";
	public static final String QRCODE_TEMP = "/flashlight/temp/";
	public static final String sharePath = "/flashlight/share/";
	public static final String PIC_PATH = "/flashlight/pic/";
	public static final String shareFileName = "shareimg";

	public static File getSaveFile(Context context) {
		// Resolves to pic.jpg inside the app's internal files directory; the file itself is not
		// created here.
		return new File(context.getFilesDir(), "pic.jpg");
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void mkDirs(String folderPath) {
		File file = new File(folderPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static void mkDirs(File folderFile) {
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
	}

	public static String saveCardFile(String content) {
		String sdcardPath = UiUtil.getSdPath(Myapp.mContext)
				+ FileUtil.QRCODE_TEMP;
		// The name is the current time in milliseconds plus .txt, so two calls in the same
		// millisecond write to the same file.
		String filename = System.currentTimeMillis() + ".txt";
		FileUtil.mkDirs(sdcardPath);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(sdcardPath + filename);
			outputStream.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned even when opening or writing failed, because exceptions are only
		// printed.
		return sdcardPath + filename;
	}

	public static void copyFile(Context context, int imgId, String fileName) {
		String folderPath = UiUtil.getSdPath(context) + sharePath;
		mkDirs(folderPath);
		File f = new File(folderPath, fileName);
		// A missing COPY_TIME reads as 0, so the age test passes on the first call and the image
		// is copied.
		long copyTime = Myapp.mSettings.getLong(Myapp.COPY_TIME, 0);
		// 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is two days and fits in int. One
		// Myapp.COPY_TIME key serves every fileName.
		if (!f.exists() || (System.currentTimeMillis() - copyTime) > 2 * 24 * 60 * 60 * 1000) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
			UiUtil.saveBitmap(context, bitmap, folderPath, fileName, Bitmap.CompressFormat.JPEG, 100, true);
			Myapp.mSettings.edit().putLong(Myapp.COPY_TIME, System.currentTimeMillis()).commit();
		}
	}

	/**
	 * assets目录的文件拷贝到指定目录中
	 * @param c
	 * @param filename
	 * @param strOutFilePath
	 */
	public static void copyDataToSD(Context c, String filename,
			String strOutFilePath) {
		try {
			mkDirs(strOutFilePath);
			// Plain concatenation, so strOutFilePath must end with a path separator.
			String strOutFileName = strOutFilePath + filename;
			OutputStream myOutput = new FileOutputStream(strOutFileName);
			InputStream myInput = c.getAssets().open(filename);
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			// read returns -1 at end of stream, which ends the loop; up to 1 KB is copied per
			// pass.
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();
			myInput.close();
			myOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFolder(String folderStr) {
		File folder = new File(folderStr);
		// Deletes only regular files directly inside the folder; subfolders and the folder itself
		// are kept.
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
