/*
 * Downloads a file with HTTP GET, reporting received bytes to a ProgressDialog. getServerApk sets
 * the dialog maximum from the content length. saveApk writes to external storage when it is
 * mounted, and to the app's private files directory otherwise. writeFile copies 1 KB chunks until
 * the stream ends or isDownload turns false, in which case the caller gets null.
 */
package com.dorderex.communicate.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkManager {
    private Context context;
    private ProgressDialog pd;
    private String path;
    private static final String TAG = "DownloadApkManager";
    /**
     * Volatile so that setDownload(false) from another thread is seen by the copy loop.
     */
    private volatile boolean isDownload = true;

    public DownloadApkManager(Context context, String path, ProgressDialog pd) {
        this.context = context;
        this.path = path;
        this.pd = pd;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    /**
     * <p>功能描述：检查更新主方法，返回下载到本地的文件</p>
     *
     * @return File
     */
    public File getServerApk() throws Exception {
        File file = null;
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("GET");
            // Any other status skips the download and returns null, but the connection is still
            // disconnected.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                // 获取下载文件的长度
                int length = conn.getContentLength();
                pd.setMax(length);
                file = saveApk(is);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return file;
    }

    /**
     * <p>功能描述：在手机SD卡上创建文件，SD卡不可用时保存到应用目录</p>
     *
     * @param is
     * @return File
     */
    private File saveApk(InputStream is) throws Exception {
        // The name is the text after the last '/', so a path ending in /dl/app.apk saves as
        // app.apk.
        String dir = path.substring(path.lastIndexOf("/") + 1, path.length());// 获取下载文件的名称
        File file = null;
        FileOutputStream fos = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), dir);
            fos = new FileOutputStream(file);
            file = writeFile(is, file, fos);
        } else {
            Log.i(TAG, "SDCard不可用！保存到rom中");
            // 在手机中保存,这里是为了获取/data/data/包名/files/下的文件
            fos = context.openFileOutput(dir, Context.MODE_PRIVATE);
            file = new File(context.getFilesDir(), dir);
            file = writeFile(is, file, fos);
        }
        return file;
    }

    /**
     * <p>功能描述：把输入流写入文件，取消下载时返回null</p>
     *
     * @param is 输入流
     * @param file 目标文件
     * @param fos 输出流
     * @return File
     */
    private File writeFile(InputStream is, File file, FileOutputStream fos) throws IOException {
        byte[] b = new byte[1024];
        int len = 0;
        int y = 0;
        try {
            while ((len = is.read(b)) != -1) {
                // Checked before each write, so on cancellation the chunk just read is dropped and
                // the partly written file stays on disk.
                if (!isDownload) {
                    file = null;
                    break;
                }
                fos.write(b, 0, len);
                y += len;
                this.pd.setProgress(y);
            }
        } finally {
            // Runs even on cancellation or IOException; the nested finally still closes the input
            // if closing the output throws.
            this.pd.cancel();
            try {
                fos.close();
            } finally {
                is.close();
            }
        }
        return file;
    }

}
