/*
 * Downloads an update package into a local file and reports each outcome as a numeric status
 * through the listener's onProgress. download checks the request, external storage, the target
 * file's folder and the free space. a(DownloadRequest) then compares the saved UpdateRecord with
 * the request and either accepts a finished file whose hash verifies, resumes from the saved byte
 * count, or starts over. The stream made by a(File, int, String) saves the byte count and reports
 * status 2100 as bytes arrive, so an interrupted download can resume later. The listener is shared
 * with cancel and is set and read under the object's lock.
 */
package com.huawei.hms.availableupdate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.update.provider.UpdateProvider;
import com.huawei.hms.utils.Checker;
import com.huawei.hms.utils.FileUtil;
import com.huawei.hms.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/** Downloads an update package to its local file, resuming an unfinished download. */
public class UpdateDownloader implements Downloader {
    /**
     * Holds the application context, so the downloader does not keep the context object it was
     * given.
     */
    public final Context a;

    /**
     * One connection serves every download: cancel aborts it, and a(DownloadRequest) closes it in
     * its finally block.
     */
    public final DownloadConnection b = new HttpsDownloadConnection();

    /**
     * Persisted progress per package, loaded before each download and updated by the output stream
     * as bytes are written.
     */
    public final UpdateRecord c = new UpdateRecord();

    /**
     * The target file of the current download, passed with every report; reports sent before
     * download sets it carry the previous value, which is null on the first call.
     */
    public File e_3;

    /**
     * Null after cancel, which makes later reports go nowhere.
     */
    public DownloadListener d;

    public UpdateDownloader(Context context) {
        this.a = context.getApplicationContext();
    }

    @Override
    public void cancel() {
        HMSLog.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // The listener is cleared before the connection is cancelled, so reports raised while the
        // transfer stops are dropped.
        a((DownloadListener) null);
        b.cancel();
    }

    public final RandomAccessFileOutputStream a(final File file,
            final int size, final String packageName) throws IOException {
        return new RandomAccessFileOutputStream(file, size) {
            public long b = 0L;

            // Starts from the record's count when the stream is created, so on resume the running
            // total includes the bytes written earlier.
            public int c = UpdateDownloader.this.c.getDownloaded();

            @Override
            public void write(byte[] output, int offset, int count) throws IOException {
                super.write(output, offset, count);
                c += count;

                // no progress reports past 200 MB
                if (c > 209715200) {
                    return;
                }
                // report at most once a second, and once more when complete
                long after = System.currentTimeMillis();
                // b starts at 0, so the first write always reports; after that there is at most
                // one report per second.
                if (Math.abs(after - b) > 1000L) {
                    b = after;
                    a(c);
                }
                // The last chunk is reported even inside the one-second window: for size 5000,
                // reaching c == 5000 300 ms after a report still reports.
                if (c == size) {
                    a(c);
                }
            }

            public final void a(int downloaded) {
                // Each report also saves the count, which lets a later call resume at that offset.
                UpdateDownloader.this.c.saveDownloaded(UpdateDownloader.this.b(), downloaded, packageName);
                UpdateDownloader.this.a(2100, downloaded, size);
            }
        };
    }

    public Context b() {
        return a;
    }

    @Override
    public void download(DownloadListener listener, DownloadRequest request) {
        Checker.checkNonNull(listener, StringDecoder.decodeString("").intern());
        String tag = StringDecoder.decodeString("").intern();
        HMSLog.i(tag, StringDecoder.decodeString("").intern());
        a(listener);
        if (request == null || !request.isValid()) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            a(2201, 0, 0);
            return;
        }

        String state = Environment.getExternalStorageState();
        // The storage state must equal a decoded constant; any other state ends with status 2204.
        if (!StringDecoder.decodeString("").intern().equals(state)) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            a(2204, 0, 0);
            return;
        }

        String packageName = request.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            a(2201, 0, 0);
            return;
        }

        e_3 = UpdateProvider.getLocalFile(a, packageName + StringDecoder.decodeString("").intern());
        if (e_3 == null) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            a(2204, 0, 0);
            return;
        }

        File dir = e_3.getParentFile();
        // mkdirs returns false when the folder already exists, so isDirectory decides whether that
        // counts as a failure.
        if (dir == null || (!dir.mkdirs() && !dir.isDirectory())) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            a(2201, 0, 0);
            return;
        }

        // Requires three times the package size to be free, e.g. 60,000,000 bytes for a
        // 20,000,000-byte package, else status 2203.
        if (dir.getUsableSpace() < request.getSize() * 3) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            a(2203, 0, 0);
            return;
        }

        try {
            a(request);
        } catch (DownloadException exception) {
            HMSLog.w(tag, StringDecoder.decodeString("").intern());
            a(2101, 0, 0);
        }
    }

    /**
     * Downloads the requested package to the local file.
     * When the saved record matches the request, an unfinished download is resumed.
     *
     * @param request Download request
     */
    public void a(DownloadRequest request) throws DownloadException {
        String tag = StringDecoder.decodeString("").intern();
        HMSLog.i(tag, StringDecoder.decodeString("").intern());
        RandomAccessFileOutputStream output = null;
        try {
            String packageName = request.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                HMSLog.e(tag, StringDecoder.decodeString("").intern());
                a(2201, 0, 0);
                return;
            }

            // Loads the saved record for this package; matches compares it with the request's URL,
            // size and hash.
            c.load(b(), packageName);
            if (c.matches(request.getUrl(), request.getSize(), request.getSha256())) {
                // A complete record whose file verifies needs no download. One whose file fails
                // the hash is reset with setValues, and the file is written again.
                if (c.getDownloaded() == c.getSize()) {
                    if (FileUtil.verifyHash(request.getSha256(), e_3)) {
                        a(2000, 0, 0);
                        return;
                    }
                    c.setValues(request.getUrl(), request.getSize(), request.getSha256());
                    output = a(e_3, request.getSize(), packageName);
                } else {
                    output = a(e_3, request.getSize(), packageName);
                    // Resume: writing continues at the recorded offset, and the connection
                    // receives the same offset as the range start.
                    output.seek(c.getDownloaded());
                }
            } else {
                c.setValues(request.getUrl(), request.getSize(), request.getSha256());
                output = a(e_3, request.getSize(), packageName);
            }

            // The range runs from the record's downloaded count to its size, as loaded or as reset
            // by setValues.
            int httpCode = b.download(request.getUrl(), output,
                    c.getDownloaded(), c.getSize(), a);
            // Both 200 and 206 count as success, so a server may answer the range with the full
            // body or only a part of it.
            if (httpCode != HttpURLConnection.HTTP_OK
                    && httpCode != HttpURLConnection.HTTP_PARTIAL) {
                HMSLog.e(tag, StringDecoder.decodeString("").intern() + httpCode);
                a(2201, 0, 0);
                return;
            }

            // The hash decides the final status: 2000 on a match, 2202 otherwise.
            if (FileUtil.verifyHash(request.getSha256(), e_3)) {
                a(2000, 0, 0);
            } else {
                a(2202, 0, 0);
            }
        } catch (IOException exception) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern() + exception.getMessage());
            a(2201, 0, 0);
        } finally {
            // This runs on every path, including the early returns; output is still null when the
            // method returns before the stream is created.
            b.close();
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Synchronized with a(DownloadListener), so a report cannot reach a listener that cancel has
     * just cleared.
     */
    public final synchronized void a(int status, int downloaded, int total) {
        if (d != null) {
            d.onProgress(status, downloaded, total, e_3);
        }
    }

    public final synchronized void a(DownloadListener listener) {
        this.d = listener;
    }
}
