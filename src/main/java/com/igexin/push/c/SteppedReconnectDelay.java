/*
 * Works out the wait before the next reconnect from shared BackoffState. Each call refreshes
 * BackoffState.networkConnected from ConnectPolicy and logs the flags. Only when the network, SDK
 * and push are on, time is not blocked and ConnectPolicy.b() holds does it grow and return
 * BackoffState.delayMs. Otherwise it returns the 1200000 ms cap and leaves delayMs unchanged.
 */
package com.igexin.push.c;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.BackoffState;
import com.igexin.push.util.ConnectPolicy;

/** push/c's reconnect delay: grows in steps up to 1200000 ms while connecting may go on (network, SDK and push on, not blocked by time), else that cap. */
public final class SteppedReconnectDelay implements ReconnectDelay {
    public static final String a = "";

    @Override // com.igexin.push.c.ReconnectDelay
    public final long a() {
        boolean timeBlocked = ConnectPolicy.a(System.currentTimeMillis());
        boolean ready = ConnectPolicy.b();
        // Written before the readiness check, so SocketTaskFactory, which reads this flag, sees
        // the current network state even when the delay does not grow.
        BackoffState.networkConnected = ConnectPolicy.f();
        com.igexin.b.a.c.LogAdapter.a(new StringBuilder(StringDecoder.decodeString("").intern()).append(BackoffState.sdkOn).append(StringDecoder.decodeString("").intern()).append(BackoffState.pushOn).append(StringDecoder.decodeString("").intern()).append(timeBlocked).append(StringDecoder.decodeString("").intern()).append(ready).append(StringDecoder.decodeString("").intern()).append(BackoffState.networkConnected).toString());
        if (BackoffState.networkConnected && BackoffState.sdkOn && BackoffState.pushOn && !timeBlocked && ready) {
            // Grow the delay in steps, capped at 1200000.
            BackoffState.delayMs = BackoffState.delayMs <= 0 ? 1L : BackoffState.delayMs <= 300 ? BackoffState.delayMs + 150 : BackoffState.delayMs <= 10000 ? BackoffState.delayMs + 500 : BackoffState.delayMs <= 30000 ? BackoffState.delayMs + 1500 : BackoffState.delayMs + 120000;
            // Worked steps: 0 becomes 1, then 151, 301 and 801; 29000 gains 1500 to 30500, which
            // then gains 120000 to 150500; 1150000 plus 120000 gives 1270000, which this cut
            // brings down to 1200000.
            if (BackoffState.delayMs > 1200000) {
                BackoffState.delayMs = 1200000L;
            }
            long delay = BackoffState.delayMs;
            String text = String.valueOf(delay);
            com.igexin.b.a.c.LogAdapter.a(StringDecoder.decodeString("").intern().concat(text));
            return delay;
        }
        com.igexin.b.a.c.LogAdapter.a(StringDecoder.decodeString("").intern(), new Object[0]);
        return 1200000L;
    }
}
