package com.igexin.push.core.cache;

import com.igexin.push.core.ClientSession;
import com.igexin.push.task.PushTask;

/** Persists a (new) device id in the settings table. */
public final class SettingsSyncTask extends PushTask {

    /** Settings key of the device id (SettingsStore's KEY_DEVICE_ID). */
    private static final int KEY_DEVICE_ID = 3;
    private final String deviceId;

    public SettingsSyncTask(SettingsStore store, String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void execute() {
        SettingsStore.putString(ClientSession.Holder.getInstance().dbHelper.open(), KEY_DEVICE_ID, deviceId);
    }
}
