package com.getui.gtc.base.http;

public final class Response {
    private final Request request;
    private final int code;
    private final byte[] body;

    public Response(Request request, int code, byte[] body) {
        this.request = request;
        this.code = code;
        this.body = body;
    }

    public Request request() {
        return request;
    }

    public int code() {
        return code;
    }

    /**
     * @return the body, null when the response has none
     */
    public ResponseBody body() {
        return body == null ? null : new ResponseBody(body);
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * @return this response with another body
     */
    public Response withBody(byte[] newBody) {
        return new Response(request, code, newBody);
    }
}
