/*
 * Fetches a user head image in the background, from a cached file if one exists or else over HTTP,
 * and delivers it on the main thread. The constructor records the target ImageView's area.
 * doInBackground calls loadBitmap, which names the cache file via getFileName and resolves its
 * directory via getHeadImageDir. On a cache miss it downloads the bytes with readInputStream,
 * stores them, and decodes them with size-based compression. onPostExecute sets the bitmap on the
 * view and posts it, even when null, to the optional handler.
 */
package com.telmerex.imusic.controller.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.telmerex.globalLibrary.util.BitmapUtil;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.NetConfig;
import com.fenberen.xjiting.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取用户头像
 */
public class LoadImage extends AsyncTask<Void, Void, Bitmap> {
    private String url;
    private ImageView imageView;
    private Context context;
    private Handler handler;
    private int imageArea = -1;//ImageView的面积

    public LoadImage(Context context, ImageView imageView, String url, Handler handler) {
        if (url == null) {
            Log.e("LoadImage", "LoadImage construction FAIL! url isNULL");
            return;
        }
        this.imageView = imageView;
        this.context = context;
        this.url = url;
        this.handler = handler;
        if (imageView != null) {
            // Width times height at construction; a view not yet laid out gives 0, which
            // loadBitmap treats like no size and so falls back to the 300000 limit.
            imageArea = imageView.getWidth() * imageView.getHeight();
        }
    }

    /**
     * loadBitmap:(读取图片网络地址 或者 本地SD图片地址)
     */
    private Bitmap loadBitmap(String url) {
        String phothPath = getHeadImageDir(context);
        if (phothPath == null) {
            Log.e("LoadImage", ">>>>>phothPath is NULL");
            return null;
        }
        Bitmap bitmap = null;
        String fileName = getFileName(url);
        File file = new File(phothPath, fileName);
        // A file of 0 or 1 bytes counts as missing and is fetched again.
        if (file.exists() && file.length() > 1) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            FileOutputStream outStream = null;
            try {
                // From doInBackground, this.url and the parameter hold the same value.
                URL imageUrl = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setRequestMethod("GET");// 默认的请求方式为get，可以不写。设置此方法，参数String method只能是大写
                // Only the connect timeout is set, taken from NetConfig's "socketTimeout" with
                // 20000 ms as the default.
                conn.setConnectTimeout(NetConfig.getIntConfig("socketTimeout", 20000));// 单位为毫秒
                InputStream inputStream = conn.getInputStream();
                byte[] data = readInputStream(inputStream);
                // FileUtils.deleteDirectory is run on the cache directory before the new file is
                // created in it.
                FileUtils.deleteDirectory(phothPath);
                FileUtils.createFile(file.getAbsolutePath());
                outStream = new FileOutputStream(file, true);
                outStream.write(data, 0, data.length);
                outStream.close();
                // With a known view area, that area is passed to comppressBitmap as the limit.
                // Otherwise payloads over 300000 bytes go through comppressBitmap with 300000, and
                // smaller ones are decoded as they are.
                if (imageArea > 0) {//有设置imageView控件大小
                    bitmap = BitmapUtil.comppressBitmap(data, -1, imageArea);
                } else {//压缩大图
                    if (data.length > 300000) {
                        bitmap = BitmapUtil.comppressBitmap(data, -1, 300000);
                    } else {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
            } catch (Exception e) {
                // Any failure in download, write or decode ends in null, after the output stream
                // is closed if it was opened.
                e.printStackTrace();
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        return null;
                    }
                }
                return null;
            }
        }
        return bitmap;
    }

    /**
     * @return 从url中截取的图片文件名，截取结果不足5个字符时返回原url
     */
    private static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        // For example, "x/img?param=face01.jpg" gives "face01.jpg" and "x/y/face.png" gives
        // "face.png". "x/y/a.j" gives "a.j", which is under 5 characters, so the whole URL is
        // returned. "param=" wins over "/" when both appear.
        String fileName = url;
        if (url.contains("param=")) {
            int lastIndex = url.lastIndexOf("param=");
            fileName = url.substring(lastIndex + "param=".length(), url.length());
        } else if (url.contains("/")) {
            int lastIndex = url.lastIndexOf("/") + 1;
            fileName = url.substring(lastIndex, url.length());
        }
        if (fileName.length() < 5) {
            return url;
        }
        return fileName;
    }

    private String getHeadImageDir(Context ctx) {
        String phothPath = "";
        if (ctx == null) {
            phothPath = "sdcard/xjiting/headImg";
            Log.w("LoadImage", "context is NULL");
        } else {
            phothPath = ctx.getResources().getString(R.string.image_head_path);
        }
        // 替换sdcard 的真实图片路径
        String headImagePath = phothPath.replaceAll("sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
        return FileUtils.createDir(headImagePath).getAbsolutePath();
    }

    @Override
    protected Bitmap doInBackground(Void... arg0) {
        return loadBitmap(url);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // The recycled check keeps a bitmap freed elsewhere from being set on the view.
        if (result != null && imageView != null && !result.isRecycled()) {
            imageView.setImageBitmap(result);
        }
        if (handler != null) {
            // The message's what is 0 and its obj is the bitmap or null, so the handler also
            // learns of failures.
            Message msg = handler.obtainMessage(0, result);
            msg.sendToTarget();
        }
        super.onPostExecute(result);
    }

    /**
     * 将一个输入流中的数据全部都读取出来 并且将其放到 byte 中返回
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Copies in 1024-byte chunks until read returns -1; inStream itself is left open.
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        byte[] data = outStream.toByteArray();
        return data;
    }

}
