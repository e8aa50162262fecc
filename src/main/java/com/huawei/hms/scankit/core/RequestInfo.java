package com.huawei.hms.scankit.core;

/**
 * The device/app part of an upload request.
 */
public interface RequestInfo extends JsonSerializable {
}
