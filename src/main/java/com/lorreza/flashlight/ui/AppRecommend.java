/*
 * Shows a list of recommended apps read from a JSON file cached in the app's private files
 * directory. On create, initData reuses the cached file when it exists and the download time
 * stored in default shared preferences is younger than DAYS. Otherwise downloadJson fetches the
 * file, records the time and parses it. getAppRecommend streams the JSON into beanList, which
 * MyAdapter renders. initView must create the adapter before initData runs, because both paths
 * refresh it. Tapping an item's button launches the app if it is installed, or opens a download
 * URL chosen by channel.
 */
package com.lorreza.flashlight.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.DownloadUtil;
import com.lorreza.flashlight.util.UiUtil;
import com.lorreza.flashlight.view.CommonProgressView;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppRecommend extends BaseActivity {

    /**
     * Twelve hours in milliseconds: 12*3600*1000 = 43,200,000. initData treats a cached file older
     * than this as stale.
     */
    public static final long DAYS = 12*3600*1000;
    /**
     * Preference key for the wall-clock time of the last successful download, written in
     * onDownloadSuccess and read in initData.
     */
    public static final String RECOMMEND_DOWN_TIME = "recommend_downtime";
    /**
     * Name of the cached JSON under getFilesDir. The download writes to it and initData checks
     * whether it exists.
     */
    private static final String fileName = ".app_file";
    private static final String FILE_URL = "https://recommend.example/apprecommend.json";
    private ListView app_recommend;
    /**
     * Backing data for MyAdapter. getAppRecommend only appends to it, so entries accumulate if it
     * parses more than once in one activity instance.
     */
    private ArrayList<AppRecommendBean> beanList = new ArrayList<>();
    private MyAdapter myAdapter;
    private String rootPath;
    private File recommendFile;
    private SharedPreferences mSettings;
    private String appPackage;
    private String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_recommend_layout);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // This app's own package name, used in getAppRecommend to keep it out of the list.
        appPackage = getAppPackage(this);
        // Distribution channel, used in the item click handler to choose between the two download
        // URLs.
        channelName = UiUtil.getChannelName(this);
        // initView must run first, because initData calls myAdapter.notifyDataSetChanged and the
        // download callbacks post to app_recommend.
        initView();
        initData();
    }

    private void initData() {
        rootPath = getFilesDir().getAbsolutePath();
        recommendFile = new File(rootPath, fileName);
        long preDownTime = mSettings.getLong(RECOMMEND_DOWN_TIME, 0);
        // Example: after a download 5 hours ago the difference is 18,000,000 ms, below DAYS, so
        // the cached file is parsed. With no stored time the default 0 makes the difference huge
        // and forces a download.
        if(recommendFile.exists() && System.currentTimeMillis()-preDownTime<DAYS){
            getAppRecommend(recommendFile);
            myAdapter.notifyDataSetChanged();
        }else{
            downloadJson();
        }
    }

    private void initView() {
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.top_title)).setText(R.string.str_recommend);
        app_recommend = findViewById(R.id.app_recommend);
        myAdapter = new MyAdapter();
        app_recommend.setAdapter(myAdapter);
    }

    /**
     * Passed to CommonProgressView.showProgressDialog. The only code handled is PROGRESS_KEY,
     * which dismisses the dialog, and all other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonProgressView.PROGRESS_KEY:
                    CommonProgressView.dismissProgressDialog();
                    break;

                default:
                    break;
            }
        }
    };

    //下载文件
    public void downloadJson() {
        // The dialog opened here is dismissed in both the success and the failure callbacks below.
        CommonProgressView.showProgressDialog(this,handler,R.string.loading);
        DownloadUtil downloadUtil = new DownloadUtil();
        downloadUtil.download(FILE_URL, rootPath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf","------onDownloadSuccess-----");
                // commit writes the timestamp synchronously before the file is parsed.
                mSettings.edit().putLong(RECOMMEND_DOWN_TIME,System.currentTimeMillis()).commit();
                getAppRecommend(file);
                // View.post moves the dialog dismissal and the adapter refresh onto the UI thread,
                // whichever thread runs this callback.
                app_recommend.post(new Runnable() {
                    @Override
                    public void run() {
                        if(myAdapter!=null){
                            CommonProgressView.dismissProgressDialog();
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
            @Override
            public void onDownloading(int progress) {
            }
            @Override
            public void onDownloadFailed(Exception e) {
                Log.i("xcf","------onDownloadFailed-----");
                // On failure only the dialog is closed. beanList and the stored time stay
                // unchanged, so the next launch downloads again.
                app_recommend.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonProgressView.dismissProgressDialog();
                    }
                });
            }
        });
    }

    //获取json
    public void getAppRecommend(File jsonFile){
        FileInputStream is = null;
        JsonReader reader = null;
        try {
            is = new FileInputStream(jsonFile);
            reader = new JsonReader(new BufferedReader(new InputStreamReader(is, "utf-8")));
            // Expects a top-level object whose "app" key holds an array, and reads that array
            // entry by entry.
            reader.beginObject();
            while (reader.hasNext()) {
                String title = reader.nextName();
                if ("app".equals(title)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AppRecommendBean appBean = readAppBean(reader);
                        // An entry is kept only when appPackage passes UiUtil.isStringNull and
                        // differs from the entry's package. This app therefore never lists itself,
                        // and if its own package could not be read, nothing is added.
                        if(!UiUtil.isStringNull(appPackage) && !appPackage.equals(appBean.apppackage)){
                            beanList.add(appBean);
                        }
                    }
                    reader.endArray();
                }
            }
            reader.endObject();
        } catch (FileNotFoundException e) {
            // Parse errors are logged and swallowed. Entries appended before the error stay in
            // beanList and are still shown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }finally {
            // The stream and the reader are null-checked separately because construction may have
            // failed partway.
            try {
                if(is!=null){
                    is.close();
                }
                if(reader!=null){
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("xcf","---------------beanlist:"+beanList+"size:"+beanList.size());
    }

    /**
     * Reads one JSON object into a bean, mapping the known keys to fields and skipping the values
     * of unknown keys. Missing keys leave their fields null, and an IOException returns the partly
     * filled bean.
     */
    private AppRecommendBean readAppBean(JsonReader reader){
        AppRecommendBean bean = new AppRecommendBean();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("appicon".equals(name)) {
                   bean.appIcon = reader.nextString();
                } else if ("appname".equals(name)) {
                   bean.appName = reader.nextString();
                } else if ("apppackage".equals(name)) {
                    bean.apppackage = reader.nextString();
                }else if ("appshort".equals(name)) {
                    bean.appShortIntroduce = reader.nextString();
                }else if ("appintroduce".equals(name)) {
                    bean.appIntroduce = reader.nextString();
                }else if ("appurl".equals(name)) {
                    bean.appDownUrl = reader.nextString();
                }else if ("appurl_hw".equals(name)) {
                    bean.appDownUrl_HW = reader.nextString();
                }else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Adapter over beanList that uses the position as the item id.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public Object getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyHolder myHolder = null;
            // Inflates a row only when no convertView is offered. Otherwise it reuses the view
            // along with the MyHolder stored in its tag, which avoids repeated inflation and
            // lookups.
            if(convertView==null){
                myHolder = new MyHolder();
                convertView = LayoutInflater.from(AppRecommend.this).inflate(R.layout.app_recommend_item,null);
                myHolder.iv = convertView.findViewById(R.id.app_icon);
                myHolder.tv = convertView.findViewById(R.id.app_text);
                myHolder.btn = convertView.findViewById(R.id.app_btn);
                convertView.setTag(myHolder);

            }else{
                myHolder = (MyHolder) convertView.getTag();
            }
            Glide.with(AppRecommend.this)
                    .load(beanList.get(position).appIcon)
                    .into(myHolder.iv);
            // The leading spaces indent the first line of the introduction text.
            myHolder.tv.setText("        "+beanList.get(position).appIntroduce);
            // A new listener is set on every bind, so a recycled row always acts on the position
            // it currently shows.
            myHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果已安装直接打开
                    if(checkPackInfo(beanList.get(position).apppackage)){
                        // checkPackInfo returning true means getPackageInfo found the package, so
                        // a launch intent is requested for it.
                        Intent intent = getPackageManager().getLaunchIntentForPackage(beanList.get(position).apppackage);
                        startActivity(intent);
                    }else{
                        //找不到这个包的话去下载
                        try {
                            // The Huawei URL is used only when channelName is exactly "huawei".
                            // Any other channel, or a missing one, uses appDownUrl.
                            Uri uri;
                            //按渠道选择下载地址
                            if(!UiUtil.isStringNull(channelName)){
                                if("huawei".equals(channelName)){
                                    uri = Uri.parse(beanList.get(position).appDownUrl_HW);
                                }else{
                                    uri = Uri.parse(beanList.get(position).appDownUrl);
                                }
                            }else{
                                uri = Uri.parse(beanList.get(position).appDownUrl);
                            }
                            // If parsing the URI or starting the view intent throws, for example
                            // when no app handles it, the catch shows a toast instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }catch (Exception e){
                            Toast.makeText(AppRecommend.this, "请确认你的手机安装了浏览器", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            });
            return convertView;
        }

        class MyHolder{
            private ImageView iv;
            private TextView tv;
            private TextView btn;
        }
    }

    class AppRecommendBean{
        String appIcon;
        String appName;
        String apppackage;
        String appShortIntroduce;
        String appIntroduce;
        String appDownUrl;
        String appDownUrl_HW;
    }
    /**
     * Reads the package name back through PackageManager. Any exception leaves the initial empty
     * value as the result.
     */
    private String getAppPackage(Context context) {
        String packageName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (Exception e) {

        }
        return packageName;
    }

    /**
     * 判断应用是否安装
     */
    private boolean checkPackInfo(String packname) {
        // A NameNotFoundException leaves packageInfo null, so the method returns false for
        // packages that are not installed.
        PackageInfo packageInfo= null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo!=null;
    }

    /**
     * Linear search over all installed packages. A null or empty name, or an empty package list,
     * gives false.
     */
    private boolean checkAppInstalled(String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageManager packageManager = this.getPackageManager();
        List<PackageInfo> info = packageManager.getInstalledPackages(0);
        if(info == null || info.isEmpty())
            return false;
        for ( int i = 0; i < info.size(); i++ ) {
            if(pkgName.equals(info.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the external storage root when storage is mounted or not removable, and the app
     * cache directory otherwise.
     */
    public String getSdPath(Context context) {
        String path;
        // 检测SD卡是否存在
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath(); //sd卡存在
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * 判断外部存储是否可移除
     */
    public static boolean isExternalStorageRemovable() {
        //API9以上直接判断，API9以下默认可移除
        if (Build.VERSION.SDK_INT >= 9) {
            // Environment.isExternalStorageRemovable exists from API 9 on. Older versions fall
            // through and are treated as removable.
            return  Environment.isExternalStorageRemovable();
        }
        return true;
    }
}
