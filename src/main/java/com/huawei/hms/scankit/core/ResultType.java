package com.huawei.hms.scankit.core;

/**
 * Which field of a status record a resolved identifier goes to.
 */
public enum ResultType {
    ERROR, WARNING, RESULT
}
