package com.getui.gtc.dim;

/**
 * Whether a DIM request may call the system to collect a value, or must answer from its caches.
 */
public enum AllowSysCall {
    /** the collector may always be called */
    ALL_ALLOW,
    /** only cached values are given */
    NOT_ALLOW
}
