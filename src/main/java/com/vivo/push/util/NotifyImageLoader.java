/*
 * An AsyncTask that downloads up to two bitmaps, the icon and the big picture, off the main
 * thread. It then posts the notification on the main thread through NotifyAdapterUtil.notify and
 * reports the outcome to the callback. When allowNet is false, nothing is downloaded and the
 * notification is shown without images. A failed download drops only that image.
 */
package com.vivo.push.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.push.d.NotifyMessageHandler;
import com.vivo.push.model.InsideNotificationItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a notification's icon and big picture (when the app allows the network), then shows it. */
public final class NotifyImageLoader extends AsyncTask<String, Void, Bitmap[]> {
    private final Context context;
    private final InsideNotificationItem item;
    private final long msgId;
    private final boolean allowNet;
    private final NotifyMessageHandler.ShowCallback callback;

    public NotifyImageLoader(Context context, InsideNotificationItem item, long msgId, boolean allowNet, NotifyMessageHandler.ShowCallback callback) {
        this.context = context;
        this.item = item;
        this.msgId = msgId;
        this.allowNet = allowNet;
        this.callback = callback;
    }

    @Override
    protected Bitmap[] doInBackground(String... urls) {
        // Slot 0 is the icon and slot 1 the big picture, so the URLs passed to execute must come
        // in that order.
        Bitmap[] bitmaps = new Bitmap[2];
        if (allowNet) {
            // URLs beyond the second are ignored, and a missing URL leaves its slot null.
            for (int i = 0; i < bitmaps.length && i < urls.length; i++) {
                bitmaps[i] = download(urls[i]);
            }
        }
        return bitmaps;
    }

    private static Bitmap download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each image waits up to 10 seconds to connect and 10 to read, and the images download
            // one after the other.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which also leaves the slot
                // empty.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            PushLogger.error(PushLogger.TAG, url, e);
            return null;
        } finally {
            // The connection is released on every path, including early returns and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        // Runs on the main thread once both downloads have finished, and calls exactly one of the
        // two callback methods.
        if (NotifyAdapterUtil.notify(context, item, msgId, bitmaps[0], bitmaps[1])) {
            callback.onShown();
        } else {
            callback.onShowFailed();
        }
    }
}
