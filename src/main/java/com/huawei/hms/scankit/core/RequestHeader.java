package com.huawei.hms.scankit.core;

/**
 * The header part of an upload request.
 */
public interface RequestHeader extends JsonSerializable {
}
