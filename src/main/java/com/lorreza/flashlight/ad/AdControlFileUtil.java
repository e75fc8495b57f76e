/*
 * Downloads a one-line control file into the folder given by UiUtil.getSdPath and keeps its first
 * line, unparsed, in limitDate. The copy already on disk is read first, then read again after a
 * successful download, so limitDate holds the older value until the new file arrives. A failed
 * download leaves it as it was.
 */
package com.lorreza.flashlight.ad;

import android.util.Log;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.util.DownloadUtil;
import com.lorreza.flashlight.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AdControlFileUtil {

    public static final String AD_CONTROL_URL = "http://user.flashapp.example/flashlight/flashlight_contrl_ad5.txt";
    public static final String AD_CONTROL_FILENAME = ".symconf_fl";

    /**
     * Raw first line of the control file; null until a file has been read, or when the file is
     * empty.
     */
    public static String limitDate;
    /**
     * 检查更新配置文件
     */
    public static void downladActionSwitch() {
        // Gives limitDate a value from the cached file before the download completes.
        readAdControlFile();
        String folderPath = UiUtil.getSdPath(Myapp.mContext);
        DownloadUtil d = new DownloadUtil();
        d.download(AD_CONTROL_URL, folderPath, AD_CONTROL_FILENAME, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf","--------onDownloadSuccess--------");
                readAdControlFile();
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
            }
        });
    }

    public static void readAdControlFile(){
        File file = new File(UiUtil.getSdPath(Myapp.mContext),AD_CONTROL_FILENAME);

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file)); //读文件
            String str = br.readLine(); //读取到的字符串
            // readLine returns null for an empty file, which overwrites any earlier value with
            // null.
            limitDate = str;
            Log.i("xcf","limitDate:"+limitDate);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(NumberFormatException e){
            e.printStackTrace();
        } finally {
            if (br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
