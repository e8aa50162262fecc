/*
 * Downloads an image with a GET request, decodes it into a Bitmap and writes it as PNG into
 * PushConfig.imageCacheDir, then records the saved path on the action bean and notifies the
 * callback. The target code decides which ActionConfig field gets the path: icon sets path, banner
 * sets query, and any other target only saves the file. Exceptions while saving are swallowed
 * without calling the callback, while request errors go to onFailure.
 */
package com.igexin.push.core.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.PushConfig;
import com.igexin.push.core.data.ActionConfig;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.e.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片下载的http请求，保存为PNG后回调
 */
public final class ImageDownloadHandler extends HttpRequest {

    private static final String EMPTY = "";

    public static final int TYPE_ICON = 2;
    public static final int TYPE_BANNER = 8;
    public static final int TYPE_IMAGE = 65557;

    private ImageDownloadCallback callback;

    private int target;

    private String sourceUrl;

    private String fileName;

    private BaseActionBean actionBean;

    public ImageDownloadHandler(String url, String fileName, String sourceUrl, BaseActionBean bean, int target, ImageDownloadCallback callback) {
        super(url);
        this.actionBean = bean;
        this.sourceUrl = sourceUrl;
        this.target = target;
        this.callback = callback;
        this.fileName = fileName;
        usePost = false;
    }

    @Override
    public final void onResponse(byte[] bytes) {

        // Reset first, so a failed decode or an exception leaves succeeded false.
        succeeded = false;

        try {
            // Two decoded substrings are removed from the name before it becomes part of the file
            // path.
            fileName = fileName.replace(StringDecoder.decodeString(EMPTY).intern(), EMPTY).replace(StringDecoder.decodeString(EMPTY).intern(), EMPTY);

            createCacheDir();

            String savedFilePath = PushConfig.imageCacheDir + fileName + StringDecoder.decodeString(EMPTY).intern();

            FileOutputStream stream = new FileOutputStream(savedFilePath);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            Bitmap logoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for data it cannot decode; then only the stream is
            // closed, leaving the empty file it created.
            if (logoBitmap != null) {
                // Quality 100 has no effect for PNG, which is lossless.
                logoBitmap.compress(format, 100, stream);
                stream.close();
                logoBitmap.recycle();

                // The path is recorded only after the file is fully written and closed.
                setSavedPath(savedFilePath);

                succeeded = true;
            } else {
                stream.close();
            }

            if (callback != null) {
                if (succeeded) {
                    callback.onSuccess(actionBean);
                } else {
                    new Exception(StringDecoder.decodeString(EMPTY).intern());
                    callback.onFailure();
                }
            }

        } catch (Exception e) {
        }

    }

    @Override
    public final int getRequestType() {

        return TYPE_IMAGE;
    }

    private void setSavedPath(String savedPath) {
        // Icon and banner targets cast the bean to ActionConfig. Any other bean type throws
        // ClassCastException, which onResponse swallows before the callback runs.
        switch (target) {
            case TYPE_ICON:
                ActionConfig icon = (ActionConfig) actionBean;
                icon.path = savedPath;
                break;

            case TYPE_BANNER:
                ActionConfig config = (ActionConfig) actionBean;
                config.query = savedPath;
                break;
            default:
                break;
        }
    }

    private static void createCacheDir() {
        File dir = new File(PushConfig.imageCacheDir);
        if (!dir.exists()) {
            // If the directory cannot be created, opening the stream throws FileNotFoundException,
            // which onResponse catches.
            dir.mkdirs();
        }
    }

    @Override
    public final void onError(Exception e) {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
