package com.igexin.push;

import android.os.Bundle;

/**
 * Loads a plugin SDK into the push process. The bundle carries the plugin directory, its provider class,
 * the Base64 key of the stored plugin file, extra info and the service name (see gtc SdkLoadHandler.sendData).
 */
public interface GtPushInterface {

    /**
     * @return true when the plugin was loaded
     */
    boolean loadSdk(Bundle data);
}
