package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.H4029e307;

import com.huawei.hms.utils.ResourceLoaderUtil;

public class PromptTitleResolver extends DialogConfig {
    public PromptTitleResolver() {
        super(null);
    }

    @Override
    public int getTitleResId() {
        return ResourceLoaderUtil.getStringId(H4029e307._se_v1("").intern());
    }
}
