package com.huawei.hms.framework.network.grs.report;

import java.util.ArrayList;
import java.util.List;

/** The GRS server config: server roots, the two request paths and the timeout in seconds. */
public class ServiceConfig {
    List<String> servers = new ArrayList<>();

    String path = "";

    String appPathFormat = "";

    int timeout = 10;

    public List<String> getServers() {
        return servers;
    }

    public String getPath() {
        return path;
    }

    /** The path for a named app, with one %s for the app name. */
    public String getAppPathFormat() {
        return appPathFormat;
    }

    public int getTimeout() {
        return timeout;
    }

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
