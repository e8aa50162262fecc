package com.igexin.push.core.command.idc;

import org.json.JSONArray;

/** Picks the IDC (data-centre) config URL from the list the server sent: the first non-blank entry. */
public final class IdcUrlSelector {
    private IdcUrlSelector() {
    }

    public static String select(JSONArray idcConfig) {
        if (idcConfig == null) {
            return null;
        }
        for (int i = 0; i < idcConfig.length(); i++) {
            String url = idcConfig.optString(i, null);
            if (url != null && !url.trim().isEmpty()) {
                return url;
            }
        }
        return null;
    }
}
