/*
 * Sends an image or text to one messaging app's share screen. Each method first checks through
 * checkPackInfo that the target package is installed, and otherwise shows a toast. If the package
 * is installed, it builds an ACTION_SEND intent aimed at a fixed activity class of that package
 * and starts it wrapped in a chooser. Image methods pick the URI form by API level: a FileProvider
 * content URI from API 24 and a file URI below. The moments image method instead goes through
 * MediaStore from API 24.
 */
package com.lorreza.flashlight.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lorreza.flashlight.R;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareUtil {
    public static void shareForQQ(Context context, String imagePath) {//QQ分享
        String packUrl = "com.tencent.mobileqq";
        String packActivityUrl = "com.tencent.mobileqq.activity.JumpActivity";
        if (checkPackInfo(context, packUrl)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                // The authority string must match the FileProvider declared in the app manifest,
                // and imagePath must lie in a folder that provider exposes, or getUriForFile
                // throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context,
                        "com.lorreza.flashlight.fileprovider", new File(imagePath));//24以上版本 使用content格式的uri
            } else {
                uri = Uri.fromFile(new File(imagePath));//7.0以下uri一定要是file  imagePath => /storage...jpg
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // Names the exact activity inside the package; the installed check above covers only
            // the package, not this activity.
            intent.setClassName(packUrl, packActivityUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "Share"));
        } else
            Toast.makeText(context, R.string.pac_qq, Toast.LENGTH_SHORT).show();
    }

    public static void shareForQQText(Context context, String text) {// 分享Text
        String packUrl = "com.tencent.mobileqq";
        String packActivityUrl = "com.tencent.mobileqq.activity.JumpActivity";
        if (checkPackInfo(context, packUrl)) {
            Intent intent = new Intent();
            // Same target as the image method, but it carries EXTRA_TEXT with a text/plain type.
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setClassName(packUrl, packActivityUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "Share"));
        } else
            Toast.makeText(context, R.string.pac_qq, Toast.LENGTH_SHORT).show();
    }

    public static void shareWechatMoment(Context context, String imagePath) { //微信分享

        // The whole body is wrapped so that any exception, including a failed startActivity, is
        // printed instead of thrown.
        try {
            String packUrl = "com.tencent.mm";
            String packActivityUrl = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
            if (checkPackInfo(context, packUrl)) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName(packUrl,
                        packActivityUrl);
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                Uri u = null;
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        // From API 24 the file is inserted into the shared image MediaStore under
                        // a fixed title, and the returned content URI string is shared instead of
                        // a FileProvider URI. insertImage throws FileNotFoundException when the
                        // file cannot be read.
                        String insertedUrl = MediaStore.Images.Media.insertImage(context
                                        .getContentResolver(),
                                new File(imagePath).getAbsolutePath(), "pangu", null);
                        u = Uri.parse(insertedUrl);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    u = Uri.fromFile(new File(imagePath));
                }

                intent.putExtra(Intent.EXTRA_STREAM, u);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "Share"));
            } else
                Toast.makeText(context, "您需要安装微信客户端", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Text posts go to the same activity as the shareWechatMoment image path.
     */
    public static void shareForWechatMomentText(Context context, String text) { // 分享Text

        String packUrl = "com.tencent.mm";
        String packActivityUrl = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        if (checkPackInfo(context, packUrl)) {
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setClassName(packUrl, packActivityUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "Share"));
        } else
            Toast.makeText(context, R.string.pac_wechat, Toast.LENGTH_SHORT).show();
    }

    public static void shareForWechat(Context context, String imagePath) {

        String packUrl = "com.tencent.mm";
        // Targets a different activity of the same package than the two moments methods above.
        String packActivityUrl = "com.tencent.mm.ui.tools.ShareImgUI";
        if (checkPackInfo(context, packUrl)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context,
                        "com.lorreza.flashlight.fileprovider", new File(imagePath));//24以上版本 使用content格式的uri
            } else {
                uri = Uri.fromFile(new File(imagePath));//7.0以下uri一定要是file  imagePath => /storage...jpg
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            intent.setClassName(packUrl, packActivityUrl);
            context.startActivity(Intent.createChooser(intent, "Select"));
        } else
            Toast.makeText(context, R.string.pac_wechat, Toast.LENGTH_SHORT).show();
    }

    public static void shareForWechatText(Context context, String text) { // 分享Text

        String packUrl = "com.tencent.mm";
        String packActivityUrl = "com.tencent.mm.ui.tools.ShareImgUI";
        if (checkPackInfo(context, packUrl)) {
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setClassName(packUrl, packActivityUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "Share"));
        } else
            Toast.makeText(context, R.string.pac_wechat, Toast.LENGTH_SHORT).show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. The trace
     * is printed and packageInfo stays null, so the method returns false; flags 0 request no extra
     * package details.
     */
    public static boolean checkPackInfo(Context context, String packname) {//检查应用是否安装
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packname,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

}
