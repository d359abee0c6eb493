/*
 * Reports duplex support through the DUPLEX flag, with any nonzero result read as true.
 */
package com.velvenia.print.winspool.capabilities;

import com.velvenia.print.winspool.api.DeviceCapabilityFlag;

public class DuplexCapability implements BooleanCapability {

    @Override
    public DeviceCapabilityFlag getFlag() {
        return DeviceCapabilityFlag.DUPLEX;
    }

}
