package com.huawei.hms.availableupdate;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/** Copies a byte range of a URL into a stream. */
public interface DownloadConnection {
    /** @return the HTTP status code, or -1 when no connection could be made */
    int download(String url, OutputStream out, int start, int end, Context context)
        throws IOException, DownloadException;

    void cancel();

    void close();
}
