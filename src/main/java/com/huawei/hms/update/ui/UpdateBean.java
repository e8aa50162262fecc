package com.huawei.hms.update.ui;

import java.io.Serializable;

/** What an update flow updates: the client package, the version it needs, its name, and whether to ask first. */
public class UpdateBean implements Serializable {
    /** Extra of the bridge activity's intent that carries the bean. */
    public static final String EXTRA_BEAN = "update_bean";

    private static final long serialVersionUID = 1L;

    private String clientPackageName;

    private int clientVersionCode;

    private String clientAppName;

    private boolean needConfirm = true;

    public String getClientPackageName() {
        return clientPackageName;
    }

    public void setClientPackageName(String clientPackageName) {
        this.clientPackageName = clientPackageName;
    }

    public int getClientVersionCode() {
        return clientVersionCode;
    }

    public void setClientVersionCode(int clientVersionCode) {
        this.clientVersionCode = clientVersionCode;
    }

    public String getClientAppName() {
        return clientAppName;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }
}
