/*
 * Limits interstitial ad loads using a counter and a reference timestamp, each kept as plain
 * decimal text in its own hidden file under UiUtil.getSdPath. A lazily created singleton reads
 * both files once, in its constructor. Each loaded ad raises and saves the count, and the first
 * one after a reset fetches the server's Date header on a background thread to store it as the
 * reference. Once the count exceeds MAX_COUNT, isLoadAd refuses ads and starts a thread that
 * clears the count when server time is more than 13 hours past the reference.
 */
package com.lorreza.flashlight.ad;

import android.app.Activity;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class AdCountControl {

  /**
   * Loads are allowed while count is 12 or less: at count 12 one more ad loads, the count becomes
   * 13, and the next check refuses.
   */
  public static final int MAX_COUNT = 12;

  private static  AdCountControl adCountControl;

  private static final String fileNameCount = ".system_confl";
  private static final String fileNameDate = ".system_datfl";


  /**
   * Stays 0 when the count file is missing or unreadable; the same holds for date.
   */
  private int count = 0;
  private long date = 0l;

  /**
   * Reading both files here lets the limit and the window survive process restarts.
   */
  private AdCountControl(){
    readCount();
    readDate();
  }

  public static AdCountControl get(){
    if (adCountControl == null) {
      adCountControl = new AdCountControl();
    }
    return adCountControl;
  }

  public int getCount() {
    return count;
  }

  /**
   * The increment happens in memory even if the write fails; the return value reports only the
   * write.
   */
  public boolean saveCount(){
      count++;
      return writeCount();
  }

  public boolean refreshCount(){
    count = 0;
    return writeCount();
  }

  /**
   * Overwrites the file with the current count as text, for example "13".
   */
  public boolean writeCount(){
    File file = new File(UiUtil.getSdPath(Myapp.mContext),fileNameCount);
    FileWriter fw = null;
    boolean isSaved = false;
    try {
      fw = new FileWriter(file);
      fw.write(count+"");
      isSaved = true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (fw != null){
        try {
          fw.flush();
          fw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return isSaved;
  }

  public void readCount(){
    File file = new File(UiUtil.getSdPath(Myapp.mContext),fileNameCount);

    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file)); //读文件
      String str = br.readLine(); //读取到的字符串
      // An empty file makes readLine return null, and parseInt then throws NumberFormatException,
      // which keeps the previous count.
      count = Integer.parseInt(str);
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

  public long getDate() {
    return date;
  }

  /**
   * The in-memory date changes before the write, so it holds the new value even when saving fails.
   */
  public boolean writeDate(long tempDate){
    date = tempDate;
    File file = new File(UiUtil.getSdPath(Myapp.mContext),fileNameDate);
    FileWriter fw = null;
    boolean isSaved = false;
    try {
      fw = new FileWriter(file);
      fw.write(date+"");
      isSaved = true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (fw != null){
        try {
          fw.flush();
          fw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return isSaved;
  }

  public void readDate(){
    File file = new File(UiUtil.getSdPath(Myapp.mContext),fileNameDate);

    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file)); //读文件
      String str = br.readLine(); //读取到的字符串
      date = Long.parseLong(str);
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

  /**
   * The reset runs asynchronously, so this call still returns false; a later call may succeed
   * after the count has been cleared.
   */
  public boolean isLoadAd(Activity activity){
    if (getCount() > MAX_COUNT){
      compareTime(activity);
      return false;
    }
    return true;
  }

  public void getNetTime(final Activity activity)
  {
    get().saveCount();
    // Only the first load after a reset, when the count is now 1, records a reference time, so the
    // window starts at the first ad shown.
    if (count> 1){
      return;
    }
    new Thread()
    {
      @Override
      public void run()
      {
        super.run();
        try
        {
          URL url = new URL("http://www.baidu.com");
          URLConnection uc = url.openConnection();
          uc.connect();
          // This is the server's Date header in milliseconds, or 0 if the header is absent.
          long ld = uc.getDate();
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(ld);
          final long time = calendar.getTimeInMillis();
          // The write is posted to the UI thread, so the shared singleton is changed there and not
          // on this worker thread.
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              AdCountControl.get().writeDate(time);
            }
          });
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }.start();
  }

  public void compareTime(final Activity activity){
    new Thread() {
      @Override
      public void run() {
        super.run();
        try {
          URL url = new URL("http://www.baidu.com");
          URLConnection uc = url.openConnection();
          uc.connect();
          long ld = uc.getDate();
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(ld);
          final long time = calendar.getTimeInMillis();
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              // 13 hours is 46,800,000 ms. With a reference taken at hour 0 and server time at
              // hour 14, the count resets to 0 and a new window begins.
              if (time - get().getDate() > 13 * 60 * 60 * 1000){
                AdCountControl.get().refreshCount();
              }
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * Unlike compareTime, this uses the device clock and a 12-hour limit (43,200,000 ms) against the
   * time passed in.
   */
  public boolean isLoadAd(long time){
    return System.currentTimeMillis() - time > 12 * 60 * 60 * 1000;
  }
}
