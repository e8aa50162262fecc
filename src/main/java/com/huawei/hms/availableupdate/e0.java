/*
 * Dialog settings that override only the title, inherited from DialogConfig, with a string
 * resource looked up at runtime.
 */
package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.utils.ResourceLoaderUtil;

public class e0 extends DialogConfig {
    public e0() {
        super(null);
    }

    @Override
    public int getTitleResId() {
        // The title id is looked up by resource name on every call rather than cached.
        return ResourceLoaderUtil.getStringId(StringDecoder.decodeString("").intern());
    }
}
