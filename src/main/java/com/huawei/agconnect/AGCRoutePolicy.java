package com.huawei.agconnect;

/** The region whose servers a configured app is routed to. */
public enum AGCRoutePolicy {
    UNKNOWN,
    CHINA,
    GERMANY,
    RUSSIA,
    SINGAPORE
}
