/*
 * Decorates a Downloader so downloads run on a background thread while listener callbacks arrive
 * on the Android main thread. download queues a task on the static single-thread executor, and
 * that task calls the delegate with a listener wrapped by toMainThread. Each callback of the
 * wrapper posts to a Handler on the main looper. cancel goes straight to the delegate on the
 * caller's thread.
 */
package com.huawei.hms.availableupdate;

import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.utils.Checker;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UiThreadCallbackProxy implements Downloader {
    /**
     * Shared by every proxy instance, so downloads from all proxies run one at a time in
     * submission order.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    public final Downloader delegate;

    public UiThreadCallbackProxy(Downloader delegate2) {
        Checker.checkNonNull(delegate2, StringDecoder.decodeString("").intern());
        this.delegate = delegate2;
    }

    @Override
    public void cancel() {
        this.delegate.cancel();
    }

    @Override
    public void download(final DownloadListener listener, final DownloadRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A long delegate download blocks this single thread, so later download calls wait
                // until it returns.
                UiThreadCallbackProxy.this.delegate.download(UiThreadCallbackProxy.wrapOnMainThread(listener), request);
            }
        });
    }

    public static DownloadListener wrapOnMainThread(DownloadListener listener) {
        return toMainThread(listener);
    }

    // Wraps the listener so that every callback is posted to the main thread.
    public static DownloadListener toMainThread(final DownloadListener listener) {
        return new DownloadListener() {
            @Override
            public void onProgress(final int status, final int count, final int total, final File file) {
                // post returns at once, so the delegate carries on before the listener runs;
                // posted callbacks still run on the main thread in the order they were posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(status, count, total, file);
                    }
                });
            }

            @Override
            public void onStatus(final int status, final DownloadRequest request) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStatus(status, request);
                    }
                });
            }
        };
    }
}
