/*
 * Reports print speed in pages per minute through PRINTRATEPPM, returning the integer result
 * unchanged.
 */
package com.velvenia.print.winspool.capabilities;

import com.velvenia.print.winspool.api.DeviceCapabilityFlag;

public class PagesPerMinuteCapability implements IntegerCapability {

    @Override
    public DeviceCapabilityFlag getFlag() {
        return DeviceCapabilityFlag.PRINTRATEPPM;
    }

}
