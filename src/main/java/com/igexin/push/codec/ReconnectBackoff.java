package com.igexin.push.codec;

import com.igexin.push.core.PushConfig;
import com.igexin.push.util.NetworkUtils;

/**
 * The reconnect back-off: 1 ms, then +150 ms up to 300, +500 up to 10 s, +1.5 s up to 30 s, then +2 min,
 * capped at 20 min; 20 min whenever a connection is not allowed now. The current delay is PushConfig.reconnectDelay.
 */
public class ReconnectBackoff implements ClientModule.RetryPolicy {

    public static final long MAX_DELAY = 1200000L;

    @Override
    public long nextDelay() {
        boolean allowed = PushConfig.networkReady && PushConfig.serviceReady && PushConfig.credentialsReady
                && !NetworkUtils.inQuietHours(System.currentTimeMillis()) && NetworkUtils.canConnect();
        if (!allowed) {
            return MAX_DELAY;
        }
        long d = PushConfig.reconnectDelay;
        d = d <= 0 ? 1L : d <= 300 ? d + 150 : d <= 10000 ? d + 500 : d <= 30000 ? d + 1500 : d + 120000;
        return Math.min(d, MAX_DELAY);
    }
}
