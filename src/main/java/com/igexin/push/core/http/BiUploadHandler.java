/*
 * Wraps a byte payload in a JSON envelope holding a type, the client id and the encoded payload,
 * sends it as an HTTP request and, when the server answers with the expected status, marks success
 * and runs follow-up work. The public constructor fixes type 10, so a successful response clears
 * files through FileHelper. The private constructor targets the configured upload URL but leaves
 * uploadType at its default 0. The database update and the upload-time save run only when saveToDb
 * is true.
 */
package com.igexin.push.core.http;

import android.content.ContentValues;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.crypto.Hashing;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.db.DbHelper;
import com.igexin.push.e.http.HttpRequest;
import com.igexin.push.util.FileHelper;

import org.json.JSONObject;

/**
 * 统计数据上报，成功后更新状态
 */
public final class BiUploadHandler extends HttpRequest {

    public static final String EMPTY = "";

    /**
     * Chooses the follow-up on success: 10 clears cached files, and any other value skips that
     * step.
     */
    private int uploadType;

    /**
     * Becomes true only after the response status matches, and is never reset here, so callers can
     * read it once the request completes.
     */
    public boolean uploadSucceeded;

    private boolean saveToDb = false;

    public BiUploadHandler(String url, byte[] data) {
        super(url);
        this.uploadType = 10;
        buildPayload(data, 10);
    }

    /**
     * uploadType is not assigned here, so it stays 0 and requests built this way skip the file
     * clearing in onResponse.
     */
    private BiUploadHandler(byte[] data, int type) {
        super(SDKUrlConfig.getBiUploadServiceUrl());
        buildPayload(data, type);
    }

    /**
     * The payload goes through Hashing.encode and is turned into a String with a decoded charset
     * name. The whole envelope is then serialized with the platform default charset into the
     * inherited body, and any exception leaves body unassigned.
     */
    private void buildPayload(byte[] payload, int uploadType) {

        JSONObject metaInfoObject = new JSONObject();
        try {
            metaInfoObject.put(StringDecoder.decodeString(EMPTY).intern(), StringDecoder.decodeString(EMPTY).intern());
            metaInfoObject.put(StringDecoder.decodeString(EMPTY).intern(), String.valueOf(uploadType));
            metaInfoObject.put(StringDecoder.decodeString(EMPTY).intern(), PushConfig.cid);

            byte[] mEncode = Hashing.encode(payload);
            String content = new String(mEncode, StringDecoder.decodeString(EMPTY).intern());
            metaInfoObject.put(StringDecoder.decodeString(EMPTY).intern(), content);
            body = metaInfoObject.toString().getBytes();

        } catch (Exception e) {
        }
    }

    @Override
    public final void onResponse(byte[] result) {
        try {
            String response = new String(result);
            JSONObject respObject = new JSONObject(response);
            String statusKey = StringDecoder.decodeString(EMPTY).intern();
            // A response without the status key, or with a different status value, returns without
            // marking success. Unparsable JSON throws and is rethrown through sneakyThrow.
            if (!respObject.has(statusKey)) {
                return;
            }

            String status = respObject.getString(statusKey);
            String expectedStatus = StringDecoder.decodeString(EMPTY).intern();
            if (!expectedStatus.equals(status)) {
                return;
            }

            uploadSucceeded = true;

            if (uploadType == 10) {
                FileHelper.clearFiles();
            }

            if (saveToDb) {
                ContentValues values = new ContentValues();
                // columns[0] is assigned in the same expression that keys the ContentValues, so
                // the column list and the values share one name.
                String[] columns = new String[1];
                values.put(columns[0] = StringDecoder.decodeString(EMPTY).intern(),
                        StringDecoder.decodeString(EMPTY).intern());
                DbHelper helper = ClientSession.Holder.getInstance().dbHelper;
                String[] whereArgs = {StringDecoder.decodeString(EMPTY).intern()};
                helper.update(
                        StringDecoder.decodeString(EMPTY).intern(),
                        values,
                        columns,
                        whereArgs);

                SettingsStore store = SettingsStore
                        .getInstance();
                long currentTimeMillis = System.currentTimeMillis();
                // The save is queued only when the timestamp differs from the stored one, and it
                // runs through TaskExecutor rather than inline.
                if (PushConfig.lastUploadTime != currentTimeMillis) {
                    PushConfig.lastUploadTime = currentTimeMillis;
                    TaskExecutor.getInstance().submit(new SettingsStore.SaveUploadTimeTask(store), false, true);
                }
            }
        } catch (Throwable t) {
            // Rethrows any Throwable unchanged, including checked ones, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final int getRequestType() {

        return 0;
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
