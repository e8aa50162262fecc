package com.igexin.push.core.cache;

import com.igexin.push.core.ClientSession;
import com.igexin.push.task.PushTask;
import com.igexin.push.util.CryptoHelper;

/** Persists a changed client id (encrypted) in the settings table. */
public final class SaveCidTask extends PushTask {

    /** Settings key of the client id (SettingsStore's KEY_CID). */
    private static final int KEY_CID = 20;
    private final String cid;

    public SaveCidTask(SettingsStore store, String cid) {
        this.cid = cid;
    }

    @Override
    public void execute() {
        SettingsStore.putBlob(ClientSession.Holder.getInstance().dbHelper.open(), KEY_CID, CryptoHelper.encrypt(cid.getBytes()));
    }
}
