/*
 * Lookups over the physical devices built from the connector config, by printer URI or device id,
 * with each finder returning an Optional.
 */
package com.velvenia.device;

import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.scanner.Scanner;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;

public interface Devices {
    Collection<PhysicalDevice> getPhysicalDevices();

    Optional<PhysicalDevice> getDeviceByPrinterUri(URI uri);

    Optional<PhysicalDevice> getDeviceById(DeviceId deviceId);

    boolean hasPrinterWithId(DeviceId deviceId);

    Optional<Scanner> getScannerById(DeviceId deviceId);
}
