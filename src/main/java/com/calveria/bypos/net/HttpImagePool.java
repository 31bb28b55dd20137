/*
 * Downloads images into a local image folder and turns them into Drawables, caching each one under
 * a file named by the author argument. The asynchronous path starts a LoadimgTask. In
 * doInBackground it writes the HTTP body to that file and sets success, and in onPostExecute it
 * decodes the file through loadSdcardImg and hands the result to OnLoadListener. loadImageFromUrl
 * does the same work synchronously on the caller's thread and downloads only when no cached file
 * exists, while the task downloads again every time. The folder path plus author is the only link
 * between download and decode, so both steps must use the same author.
 */
package com.calveria.bypos.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.util.FileUtils;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.TLog;
import com.calveria.bypos.util.ThreadBlockingTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 带本地缓存的图片下载类
 */
public class HttpImagePool {

    /**
     * The value is in milliseconds, so 45 seconds. It is applied only as the connection timeout,
     * not as a read timeout.
     */
    public static final int TIMEOUTS = 45000;

    /**
     * Receives the decoded image, which may be null, together with whether the download finished.
     */
    public interface OnLoadListener {
        void complete(Drawable result, boolean success);
    }

    /**
     * 根据url异步下载指定路径的图片 如果文件不存在，则先从网络获取该图片保存到本地，然后在getDrawable
     * 如果文件存在，直接转换成Drawable
     */
    public static void loadAsynImageFromUrl(String url, String author, OnLoadListener listener) throws IOException {
        // A blank url or a null listener returns without starting a task, so no callback is ever
        // made.
        if (StringUtils.isNotBlank(url) && listener != null) {
            new LoadimgTask(url, author, listener).execute();
        }
    }

    static class LoadimgTask extends ThreadBlockingTask<Void, Void, Void> {

        String url;
        String author;
        /**
         * Stays false unless the whole body was copied to the file, so a previously cached image
         * can still be delivered with false.
         */
        boolean success = false;
        OnLoadListener listener;

        LoadimgTask(String url, String author, OnLoadListener listener) {
            this.url = url;
            this.author = author;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String imagePath = FileUtils.getPath(FileUtils.FolderType.IMAGE);
            if (StringUtils.isNotBlank(imagePath)) {
                FileUtils.createDirFile(imagePath);
                // author is appended straight to the folder path, so it serves as the cache file
                // name.
                File file = new File(imagePath + author);
                HttpClient client = new DefaultHttpClient();
                // An empty request is created first so the catch blocks always have a non-null
                // object to abort, even when new HttpGet(url) itself throws for a malformed url.
                HttpGet getRequest = new HttpGet();
                try {
                    getRequest = new HttpGet(url);
                    HttpParams httpParams = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUTS);
                    HttpResponse response = client.execute(getRequest);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 leaves success false, and the finally block below
                    // still shuts the client down.
                    if (statusCode != HttpStatus.SC_OK) {
                        TLog.w("Error " + statusCode + " while retrieving bitmap from " + url);
                        return null;
                    }
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();
                            DataInputStream in = new DataInputStream(inputStream);
                            // Opening this stream truncates any cached file of the same name
                            // before the new bytes arrive.
                            FileOutputStream out = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                            in.close();
                            out.close();
                            success = true;
                        } finally {
                            if (null != inputStream) {
                                inputStream.close();
                            }
                            // Releases the entity so its connection can be freed before shutdown.
                            entity.consumeContent();
                        }
                    }
                } catch (IOException e) {
                    getRequest.abort();
                    TLog.w("I/O error while retrieving bitmap from " + url);
                } catch (IllegalStateException e) {
                    getRequest.abort();
                    TLog.w("Incorrect URL: " + url);
                } catch (Exception e) {
                    getRequest.abort();
                    TLog.w("Error while retrieving bitmap from " + url);
                } finally {
                    // Runs on every path, including the early return, because each task creates
                    // its own client.
                    client.getConnectionManager().shutdown();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null) {
                Drawable drawable;
                try {
                    drawable = loadSdcardImg(author);
                    listener.complete(drawable, success);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a blank author, a missing file or any decode failure; a decode failure is
     * logged rather than thrown.
     */
    public static Drawable loadSdcardImg(String author) throws IOException {
        Drawable returnDrawable = null;
        if (StringUtils.isNotBlank(author)) {
            String imagePath = FileUtils.getPath(FileUtils.FolderType.IMAGE);
            FileUtils.createDirFile(imagePath);
            File file = new File(imagePath + author);
            try {
                if (file.isFile()) {
                    long filesize = FileUtils.getFileSize(file);
                    FileInputStream fis = new FileInputStream(file);
                    // Files over 51,200 bytes are decoded at a quarter of their width and height.
                    // For example, a 2000 by 1600 image becomes 500 by 400, about one sixteenth of
                    // the pixels.
                    if (filesize > 50 * 1024) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4; // 图片宽高都为原来的1/4
                        Bitmap bitmap = BitmapFactory.decodeStream(fis, null,
                                options);
                        returnDrawable = new BitmapDrawable(LakalaApplication.getInstance().getResources(), bitmap);
                    } else {
                        // Uses integer division, so a 30,000-byte file logs as 29.
                        TLog.i("filesize:" + filesize / 1024);
                        returnDrawable = Drawable.createFromStream(fis, "src");
                    }
                    fis.close();
                }
            } catch (Exception e) {
                TLog.e("error:" + e.getMessage());
            }
        }
        return returnDrawable;
    }

    /**
     * 根据url同步下载指定路径的图片 如果文件不存在，则先从网络获取该图片保存到本地，然后在getDrawable
     * 如果文件存在，直接转换成Drawable
     */
    public static Drawable loadImageFromUrl(String url, String author)
            throws IOException {
        Drawable d;
        if (FileUtils.isSdcardExist()) {
            String imagePath = FileUtils.getPath(FileUtils.FolderType.IMAGE);
            FileUtils.createDirFile(imagePath);
            File file = new File(imagePath + author);
            // Downloads only when nothing is cached, so an existing file, however old, is used as
            // it is.
            if (!file.exists()) {
                URL m = new URL(url);
                InputStream i = (InputStream) m.getContent();
                DataInputStream in = new DataInputStream(i);
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
                // Calls itself once more; the file now exists, so the second pass reads it from
                // disk.
                return loadImageFromUrl(url, author);
            }
            d = Drawable.createFromStream(new FileInputStream(file), "src");

        } else {
            // Without external storage, the image is decoded straight from the network and nothing
            // is cached.
            URL m = new URL(url);
            InputStream i = (InputStream) m.getContent();
            d = Drawable.createFromStream(i, "src");
        }

        return d;
    }
}
