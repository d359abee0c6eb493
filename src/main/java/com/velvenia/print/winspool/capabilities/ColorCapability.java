package com.velvenia.print.winspool.capabilities;

import com.velvenia.print.winspool.api.DeviceCapabilityFlag;

/**
 * The color capability specifies whether the printer supports color printing.
 * <p>
 * {@link Capabilities#color()}
 */
public class ColorCapability implements BooleanCapability {

    /**
     * The underlying `DeviceCapabilityFlag` is `COLORDEVICE`.
     *
     * @return `DeviceCapabilityFlag::COLORDEVICE`.
     */
    @Override
    public DeviceCapabilityFlag getFlag() {
        // The Boolean value is true for any nonzero result of COLORDEVICE.
        return DeviceCapabilityFlag.COLORDEVICE;
    }
}
