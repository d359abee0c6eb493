/*
 * Mutable holder for a device id with its printer and scanner URIs.
 */
package com.velvenia.device;

import java.net.URI;

public class LogicalDevice {
    public DeviceId deviceId;
    public URI printerUri;
    public URI scannerUri;

    LogicalDevice() {}
}
