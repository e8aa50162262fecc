/*
 * A singleton built on first InstanceHolder access: the constructor starts a dedicated handler
 * thread, initializes the device id manager, the dimension config loader and the task scheduler,
 * then queues registration of its own SDK info. Every public method posts its work to that one
 * handler thread, so registrations, refreshes and deletions run one at a time in posting order,
 * after the startup registration. Failures inside posted work are logged and dropped, never thrown
 * to the caller.
 */
package com.getui.gtc.core;

import android.os.Handler;
import android.os.HandlerThread;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.api.GtcIdCallback;
import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.config.DeviceIdManager;
import com.getui.gtc.dyc.config.ConfigFacade;
import com.getui.gtc.entity.ConfigGroup;
import com.getui.gtc.plugin.StubManager;
import com.getui.gtc.server.ServerManager;
import com.getui.gtc.task.TaskScheduler;
import com.getui.gtc.dimconfig.DimConfigLoader;
import com.getui.gtc.log.LogUtils;

import java.util.Arrays;
import java.util.Map;

/** The GTC core behind the {@link com.getui.gtc.api.GtcManager} front: loads SDKs, hands out the client id, removes configs by id. */
public final class GtcCore {

    /**
     * Bound to the looper of the thread started in the constructor; all background work of this
     * class goes through it.
     */
    private final Handler handler;
    final StubManager sdkService;

    private GtcCore() {
        HandlerThread handlerThread = new HandlerThread(StringDecoder.decodeString("").intern());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        sdkService = StubManager.InstanceHolder.getInstance();
        DeviceIdManager.initialize();
        DimConfigLoader.InstanceHolder.getInstance();
        TaskScheduler.start();
        // Posted rather than run inline so the constructor returns without waiting; because the
        // handler queue is first-in first-out, it runs before any task posted by later calls.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String adsdkClassName = StringDecoder.decodeString("").intern();
                try {
                    SdkInfo.Builder builder = new SdkInfo.Builder()
                            .moduleName(StringDecoder.decodeString("").intern())
                            .version(StringDecoder.decodeString("").intern())
                            .appid(DeviceIdManager.appId)
                            .cid(DeviceIdManager.deviceId)
                            .psUrl(String.format(StringDecoder.decodeString("").intern(), ServerManager.getServer(StringDecoder.decodeString("").intern())));
                    try {
                        // register the stub only when its class is on the classpath
                        Class.forName(adsdkClassName);
                        builder.addStub(adsdkClassName, false);
                    } catch (ClassNotFoundException e) {
                    }
                    // Runs in both cases; when the class is absent the info is refreshed without
                    // the extra stub.
                    sdkService.refresh(builder.build());
                } catch (Throwable e) {
                    LogUtils.warn(e);
                }
            }
        });
    }

    public final String fetchCid(final GtcIdCallback callback) {
        // 异步获取callback
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceIdManager.registerCallback(callback);
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        });
        // Returns the current id at once, which may be null or stale; the callback registered on
        // the handler thread is how a caller learns a later value.
        return DeviceIdManager.deviceId;
    }

    public final void submitSdkInfo(final SdkInfo sdkInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    sdkService.refresh(sdkInfo);
                } catch (Throwable e) {
                    LogUtils.warn(e);
                }
            }
        });
    }

    /**
     * For each id, scans all stored config groups; the first group holding an item with that id
     * has its stub deleted by app key, loses the item and is saved again.
     */
    public final void deleteByIds(final int[] ids) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ids == null) {
                        return;
                    }
                    LogUtils.info(StringDecoder.decodeString("").intern() + Arrays.toString(ids));
                    for (int id : ids) {
                        // Reloaded for every id, so each id sees the group as saved for the
                        // previous id.
                        Map<String, Map<String, String>> allConfigs = ConfigFacade.getAllConfigs(GtcProvider.context());
                        if (allConfigs == null) {
                            // Return, not continue: a null config set ends the whole deletion and
                            // skips the remaining ids.
                            return;
                        }
                        for (Map.Entry<String, Map<String, String>> en : allConfigs.entrySet()) {
                            Map<String, String> stringStringMap = en.getValue();
                            if (stringStringMap == null) {
                                continue;
                            }
                            ConfigGroup configGroup = ConfigGroup.fromMap(stringStringMap);
                            if (configGroup == null) {
                                continue;
                            }
                            ConfigGroup.ConfigItem findItem = configGroup.findItem(id);
                            if (findItem == null) {
                                continue;
                            }
                            LogUtils.info(StringDecoder.decodeString("").intern() + id + StringDecoder.decodeString("").intern());
                            sdkService.deleteStub(findItem.appKey);
                            configGroup.items.remove(id);
                            stringStringMap.put(StringDecoder.decodeString("").intern(), configGroup.toJson());
                            ConfigFacade.saveConfig(GtcProvider.context(), en.getKey(), stringStringMap);
                            // Stops at the first group containing the id; later groups are not
                            // checked for it.
                            break;
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.warn(e);
                }
            }
        });
    }

    /**
     * Holder idiom: class initialization creates the core once, on the first getInstance, and the
     * JVM makes that thread-safe.
     */
    public static final class InstanceHolder {

        private static final GtcCore INSTANCE = new GtcCore();

        public static GtcCore getInstance() {
            return INSTANCE;
        }
    }

}
