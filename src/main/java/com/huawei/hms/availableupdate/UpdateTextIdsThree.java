/*
 * Gives the title, message and button string resource ids for another update text variant, each
 * looked up by name through ResourceLoaderUtil whenever it is asked for.
 */
package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.utils.ResourceLoaderUtil;

public class UpdateTextIdsThree extends UpdateTextIds {
    public UpdateTextIdsThree() {
        // Passes null to the UpdateTextIds constructor; the ids come from the overrides below.
        super(null);
    }

    @Override
    public int getTitleId() {
        return ResourceLoaderUtil.getStringId(StringDecoder.decodeString("").intern());
    }

    @Override
    public int getMessageId() {
        return ResourceLoaderUtil.getStringId(StringDecoder.decodeString("").intern());
    }

    @Override
    public int getButtonId() {
        return ResourceLoaderUtil.getStringId(StringDecoder.decodeString("").intern());
    }
}
