package com.igexin.push.e.http;

/**
 * An HTTP exchange run by {@link SignedHttpTask} or {@link PlainHttpTask}: the task reads {@link #url} and
 * {@link #body} (null body = GET unless {@link #usePost}) and hands the result to {@link #complete(byte[])} or
 * {@link #complete(Exception)}.
 */
public abstract class HttpRequest {

    public String url;
    public byte[] body;
    public boolean usePost = true;
    public boolean signEnabled;
    public volatile boolean succeeded;

    public HttpRequest(String url) {
        this.url = url;
    }

    public abstract void onResponse(byte[] data) throws Exception;

    public void onError(Exception e) {
    }

    public abstract int getRequestType();

    public final void complete(byte[] data) {
        try {
            onResponse(data);
        } catch (Exception e) {
            onError(e);
        }
    }

    public final void complete(Exception e) {
        onError(e);
    }
}
