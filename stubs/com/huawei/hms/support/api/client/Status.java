/*
 * Stand-in for the service SDK's Status (outside code, not in any registry here): a result code and message.
 */
package com.huawei.hms.support.api.client;

public class Status {
    private final int statusCode;

    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
