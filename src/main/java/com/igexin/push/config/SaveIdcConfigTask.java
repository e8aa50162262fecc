/*
 * A queued task that stores its string under "idc_config" in the manager's preferences when
 * executed.
 */
package com.igexin.push.config;

import com.igexin.push.task.PushTask;

/** Persists the IDC list the request was made with. */
public class SaveIdcConfigTask extends PushTask {
    private final ConfigManager manager;
    private final String value;

    public SaveIdcConfigTask(ConfigManager manager, String value) {
        this.manager = manager;
        this.value = value;
    }

    @Override
    public void execute() {
        // apply() writes asynchronously, so execute returns before the value reaches disk.
        manager.prefs().edit().putString("idc_config", value).apply();
    }
}
