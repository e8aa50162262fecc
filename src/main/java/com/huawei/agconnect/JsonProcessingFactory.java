package com.huawei.agconnect;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.secure.ConfigUtils;

import java.util.HashMap;
import java.util.Map;

/** Registry of computed config options: a path mapped to the processor that gives its value. Empty by default. */
public class JsonProcessingFactory {
    private static final Map<String, JsonProcessor> PROCESSORS = new HashMap<>();

    public interface JsonProcessor {
        String processOption(AGConnectServicesConfig config);
    }

    public static Map<String, JsonProcessor> getProcessors() {
        return PROCESSORS;
    }

    /** Stores the path in the form the config looks it up by (leading slashes trimmed). */
    public static void registerProcessor(String path, JsonProcessor processor) {
        PROCESSORS.put(ConfigUtils.normalizePath(path), processor);
    }
}
