package com.getui.gtc.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gtc.base.GtcProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service name to its ordered server list, with failover: switchServer moves to the next server and returns
 * false once every server of the list failed in a row; confirmServer remembers the working one (kept in
 * preferences, so that updateConfigServerMap puts it first on the next start).
 */
public final class ServerManager {
    private static final String PREFS = "gtc_servers";
    private static final Map<String, List<String>> servers = new HashMap<>();
    private static final Map<String, Integer> current = new HashMap<>();
    private static final Map<String, Integer> failures = new HashMap<>();

    private ServerManager() {
    }

    /**
     * @return the server in use for the service, "" when it has none
     */
    public static synchronized String getServer(String serviceName) {
        List<String> list = servers.get(serviceName);
        if (list == null || list.isEmpty()) {
            return "";
        }
        Integer index = current.get(serviceName);
        return list.get(index == null ? 0 : index);
    }

    public static synchronized void addBuildInServerMap(Map<String, List<String>> map) {
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            List<String> list = new ArrayList<>();
            for (String server : entry.getValue()) {
                if (server != null && !server.trim().isEmpty() && !list.contains(server.trim())) {
                    list.add(server.trim());
                }
            }
            servers.put(entry.getKey(), list);
            current.put(entry.getKey(), 0);
            failures.put(entry.getKey(), 0);
        }
    }

    /**
     * Puts each service's last confirmed server first.
     */
    public static synchronized void updateConfigServerMap() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : servers.entrySet()) {
            String confirmed = prefs.getString(entry.getKey(), null);
            List<String> list = entry.getValue();
            if (confirmed != null && list.remove(confirmed)) {
                list.add(0, confirmed);
                current.put(entry.getKey(), 0);
            }
        }
    }

    /**
     * @return true when another server is to be tried, false once every server failed in a row
     */
    public static synchronized boolean switchServer(String serviceName, String failedServer) {
        List<String> list = servers.get(serviceName);
        if (list == null || list.isEmpty()) {
            return false;
        }
        Integer index = current.get(serviceName);
        int now = index == null ? 0 : index;
        if (!list.get(now).equals(failedServer)) {
            // another caller switched already
            return true;
        }
        int failed = (failures.containsKey(serviceName) ? failures.get(serviceName) : 0) + 1;
        current.put(serviceName, (now + 1) % list.size());
        if (failed >= list.size()) {
            failures.put(serviceName, 0);
            return false;
        }
        failures.put(serviceName, failed);
        return true;
    }

    public static synchronized void confirmServer(String serviceName, String server) {
        failures.put(serviceName, 0);
        List<String> list = servers.get(serviceName);
        if (list != null && list.contains(server)) {
            current.put(serviceName, list.indexOf(server));
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().putString(serviceName, server).apply();
            }
        }
    }

    private static SharedPreferences prefs() {
        Context context = GtcProvider.context();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
