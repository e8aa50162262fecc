package com.vivo.push.util;

import android.text.TextUtils;

import com.vivo.push.command.AppCommand;

/** Checks an alias or topic command before it is sent: 0 when it can go, else the result code to give back. */
public final class ResultCodeUtil {
    /** The command carries no request id, so its result could not be matched. */
    public static final int NO_REQUEST_ID = 1002;

    private ResultCodeUtil() {
    }

    public static int getErrorCode(AppCommand command) {
        return TextUtils.isEmpty(command.getAlias()) ? NO_REQUEST_ID : 0;
    }
}
