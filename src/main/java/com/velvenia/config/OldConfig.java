package com.velvenia.config;

import com.velvenia.device.LogicalDevice;

import java.util.List;

/**
 * Config objects as they used to be structured. They are used to read the old
 * config file format.
 */
public class OldConfig {

    /**
     * Public mutable fields so the old config file format can be read straight into this object.
     */
    public List<LogicalDevice> devices;
    public String apiKey;

    private OldConfig() {
    }
}
