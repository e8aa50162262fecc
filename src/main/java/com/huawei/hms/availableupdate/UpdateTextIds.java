package com.huawei.hms.availableupdate;

/** The string ids of an update dialog: title, message and button. */
public abstract class UpdateTextIds {
    public UpdateTextIds() {
    }

    public UpdateTextIds(Object unused) {
        this();
    }

    public abstract int getTitleId();

    public abstract int getMessageId();

    public abstract int getButtonId();
}
