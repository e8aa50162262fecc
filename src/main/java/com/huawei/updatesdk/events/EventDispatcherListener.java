package com.huawei.updatesdk.events;

/**
 * Hands each event on to the listeners it holds.
 */
public interface EventDispatcherListener extends EventListener {

    void addListener(EventListener listener);

    void removeListener(EventListener listener);
}
