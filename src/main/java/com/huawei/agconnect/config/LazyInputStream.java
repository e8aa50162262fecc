package com.huawei.agconnect.config;

import android.content.Context;

import com.huawei.agconnect.config.secure.ConfigUtils;

import java.io.InputStream;

/** A config stream that is opened on first use and kept until closed. */
public abstract class LazyInputStream {
    private final Context context;

    private InputStream inputStream;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    public final InputStream loadInputStream() {
        if (inputStream == null) {
            inputStream = get(context);
        }
        return inputStream;
    }

    public final void close() {
        ConfigUtils.closeQuietly(inputStream);
        inputStream = null;
    }
}
