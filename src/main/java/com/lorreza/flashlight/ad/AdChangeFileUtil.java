/*
 * Holds an array of remotely configured integer switches. A one-line file of values separated by
 * pipes is read from local storage into adChange, and getADChange parses one slot when asked.
 * downladActionSwitch first loads any copy already on disk, then downloads a fresh copy into the
 * same folder and rereads it on success. Callers therefore see the old values until the download
 * finishes, and a failed download leaves them unchanged.
 */
package com.lorreza.flashlight.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.util.DownloadUtil;
import com.lorreza.flashlight.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AdChangeFileUtil {

    public static final String AD_URL_DETAIL = "http://img.flashapp.example/ad/ad_change_detail_2.txt";
    public static final String AD_CHANGE_FILENAME = ".symadfile2";

    /**
     * Five "0" defaults are used until a file line with at least five fields is read; the array is
     * then replaced whole and may hold more than five entries.
     */
    public static  String[] adChange = {"0","0","0","0","0"};

    /**
     * Returns 0 when pos is past the end or the entry is not an integer; for the line "a|1|2|3|4",
     * pos 0 gives 0 and pos 1 gives 1.
     */
    public static int getADChange(int pos){
        int adchange = 0;
        if (adChange == null || adChange.length <= pos){
            return adchange;
        }
        try {
            adchange = Integer.parseInt(adChange[pos]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return adchange;
    }

    /**
     * 检查更新配置文件
     */
    public static void downladActionSwitch() {
        // Loads the cached copy first, so switches are available before the network responds.
        readAdChangeFile();
        String folderPath = getSdPath(Myapp.mContext);
        DownloadUtil d = new DownloadUtil();
        d.download(AD_URL_DETAIL, folderPath, AD_CHANGE_FILENAME, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf","--------onDownloadSuccess--------");
                // Rereads only after the new file has been written, replacing adChange if the new
                // line is long enough.
                readAdChangeFile();
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
            }
        });
    }

    public static void readAdChangeFile(){
        File file = new File(getSdPath(Myapp.mContext),AD_CHANGE_FILENAME);

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file)); //读文件
            String str = br.readLine(); //读取到的字符串
            if (!UiUtil.isStringNull(str)){
                // The pipe is escaped because split takes a regex. Trailing empty fields are
                // dropped, so "1|0|2|3|" yields 4 fields and is ignored by the check below.
                String[] tempStrs = str.split("\\|");
                if (tempStrs != null && tempStrs.length >= 5){
                    // A line with fewer than five fields leaves the previous values in place.
                    adChange = tempStrs;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(NumberFormatException e){
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据存储卡的挂载状态获取存储目录
     * @return sdcard目录或缓存目录
     */
    private static String getSdPath(Context context){
        // Uses the external storage root when it is mounted or not removable, and the app cache
        // folder otherwise.
        if (Environment. MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Below Gingerbread the storage is treated as removable, so the choice then depends on the
     * mount state alone.
     */
    @SuppressLint("NewApi")
    private static boolean isExternalStorageRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }
}
