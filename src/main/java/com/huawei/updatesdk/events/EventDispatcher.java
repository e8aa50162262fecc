/*
 * Fans out update-progress events to registered listeners through one shared dispatcher object.
 * Callers register EventListener instances through getDispatcher(), and the singleton's publish
 * methods send code 1 for started, 0 for completed and 2 for error, each with the caller's
 * IntentWrapper. Every access to the listener list is guarded by the list's own monitor, so
 * publishing and registering from different threads take turns.
 */
package com.huawei.updatesdk.events;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.util.intent.IntentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件分发器
 *
 */
public final class EventDispatcher {

    private static EventDispatcher instance = new EventDispatcher();

    /**
     * Static, so every EventDispatcher and every caller of getDispatcher share one listener list,
     * which lives as long as the class.
     */
    private static EventDispatcherListener dispatcher = new EventDispatcherListener() {
        private final List<EventListener> listeners = new ArrayList<>();

        @Override
        public void onEvent(int i, IntentWrapper intentWrapper) {
            // The lock is held while listeners run, so a slow listener delays other publishers and
            // any add or remove on other threads; a listener that adds or removes from inside
            // onEvent on the same thread changes the ArrayList mid-loop and ends in
            // ConcurrentModificationException.
            synchronized (listeners) {
                for (EventListener eventListener : listeners) {
                    eventListener.onEvent(i, intentWrapper);
                }
            }
        }

        @Override
        public void addListener(EventListener listener) {
            synchronized (listeners) {
                // Null is ignored, and contains() uses equals(), so registering the same listener
                // twice still delivers each event to it once.
                if (listener == null) {
                    return;
                }
                if (!listeners.contains(listener)) {
                    try {
                        // Failures here are logged and swallowed, so the caller cannot tell that
                        // the listener was not added.
                        listeners.add(listener);
                    } catch (UnsupportedOperationException unused) {
                        com.huawei.updatesdk.core.common.log.impl.writer.Logger.error(
                                StringDecoder.decodeString("").intern(),
                                StringDecoder.decodeString("").intern());
                    } catch (ClassCastException unused) {
                        com.huawei.updatesdk.core.common.log.impl.writer.Logger.error(
                                StringDecoder.decodeString("").intern(),
                                StringDecoder.decodeString("").intern());
                    } catch (IllegalArgumentException unused) {
                        com.huawei.updatesdk.core.common.log.impl.writer.Logger.error(
                                StringDecoder.decodeString("").intern(),
                                StringDecoder.decodeString("").intern());
                    }
                }
            }
        }

        @Override
        public void removeListener(EventListener listener) {
            synchronized (listeners) {
                try {
                    // Removing a listener that was never added, or null, leaves the list
                    // unchanged.
                    listeners.remove(listener);
                } catch (UnsupportedOperationException unused) {
                    com.huawei.updatesdk.core.common.log.impl.writer.Logger.error(
                            StringDecoder.decodeString("").intern(),
                            StringDecoder.decodeString("").intern());
                }
            }
        }
    };

    private EventDispatcher() {

    }

    public static EventDispatcherListener getDispatcher() {
        return dispatcher;
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void publishStarted(IntentWrapper intentWrapper) {
        dispatcher.onEvent(1, intentWrapper);
    }

    public void publishCompleted(IntentWrapper intentWrapper) {
        dispatcher.onEvent(0, intentWrapper);
    }

    public void publishError(IntentWrapper intentWrapper) {
        dispatcher.onEvent(2, intentWrapper);
    }
}
