/*
 * Each download call starts its own thread. That thread opens the url, requires HTTP 200 and
 * copies the body into fileName.tmp in 2048-byte chunks, reporting progress as it goes. The
 * temporary file is renamed to its final name only after the whole body is written; any exception
 * on the way deletes it and goes to onDownloadFailed.
 */
package com.lorreza.flashlight.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url into folder/fileName on a background thread; the callbacks run on that thread. The
 * body goes to a temporary file first, so a failed download leaves the old file as it was.
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    public void download(final String url, final String folder, final String fileName, final OnDownloadListener listener) {
        new Thread() {
            @Override
            public void run() {
                File temp = new File(folder, fileName + ".tmp");
                try {
                    FileUtil.mkDirs(folder);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                    }
                    // getContentLength is -1 when the server sends no length, and then no progress
                    // is reported.
                    long total = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(temp);
                    try {
                        byte[] buf = new byte[2048];
                        long sum = 0;
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Multiplying before dividing, in long, keeps the percentage
                                // exact: 1024 of 4096 bytes gives 1024 * 100 / 4096 = 25.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    } finally {
                        // This runs on success and on a read error alike, so the file is closed
                        // before the rename or the delete.
                        fos.close();
                        is.close();
                        conn.disconnect();
                    }
                    File file = new File(folder, fileName);
                    if (!temp.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Exceptions thrown by a listener callback also end up here.
                    temp.delete();
                    listener.onDownloadFailed(e);
                }
            }
        }.start();
    }
}
