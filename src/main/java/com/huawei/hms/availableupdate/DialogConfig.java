package com.huawei.hms.availableupdate;

/** The texts of a dialog: its title. */
public abstract class DialogConfig {
    public DialogConfig() {
    }

    public DialogConfig(Object unused) {
        this();
    }

    public abstract int getTitleResId();
}
