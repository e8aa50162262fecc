/*
 * A queued task that stores its string under "idc_response" in the manager's preferences when
 * executed.
 */
package com.igexin.push.config;

import com.igexin.push.task.PushTask;

/** Persists the decrypted IDC config response. */
public class SaveIdcResponseTask extends PushTask {
    private final ConfigManager manager;
    private final String value;

    public SaveIdcResponseTask(ConfigManager manager, String value) {
        this.manager = manager;
        this.value = value;
    }

    @Override
    public void execute() {
        // An existing value is overwritten, and apply() returns without waiting for the disk
        // write.
        manager.prefs().edit().putString("idc_response", value).apply();
    }
}
