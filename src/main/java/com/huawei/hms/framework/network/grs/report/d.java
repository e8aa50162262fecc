package com.huawei.hms.framework.network.grs.report;

import java.util.ArrayList;
import java.util.List;

/** The GRS server config as the config reader fills it. */
public class d extends ServiceConfig {
    public void a(List<String> servers) {
        this.servers = servers == null ? new ArrayList<String>() : servers;
    }

    /** Sets the plain path. */
    public void b(String path) {
        this.path = path;
    }

    /** Sets the path format for a named app. */
    public void a(String appPathFormat) {
        this.appPathFormat = appPathFormat;
    }

    public void a(int timeoutSeconds) {
        this.timeout = timeoutSeconds;
    }
}
