/*
 * Builds the lookup tables of physical devices from a list of logical device records. The
 * constructor first drops logical devices whose deviceId repeats. It then groups the rest by
 * printer URI, so that each group sharing one URI becomes a single PhysicalDevice, and finally
 * indexes each resulting device under every deviceId it carries. Groups with the envisionware-jqe
 * scheme become EnvisionwarePhysicalDevice objects fed with per-device printer families from the
 * DeviceRegistry; any other group becomes a SimplePhysicalDevice with a printer and an optional
 * scanner. After construction both maps are only read, by the lookup methods at the end.
 */
package com.velvenia.device;

import com.google.common.base.Functions;
import com.velvenia.device.physical.EnvisionwarePhysicalDevice;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.device.physical.SimplePhysicalDevice;
import com.velvenia.envisionware.PrinterFamilyMap;
import com.velvenia.logging.Log;
import com.velvenia.print.PaperFormat;
import com.velvenia.print.PrinterFactory;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.scanner.Scanner;
import com.velvenia.scanner.ScannerFactory;
import com.velvenia.utils.json.JsonKeyValuePair;
import com.velvenia.utils.json.JsonUtils;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class DevicesImpl implements Devices {

    /**
     * One factory instance shared by all DevicesImpl objects, used to build the printers for both
     * device kinds.
     */
    private static final PrinterFactory PRINTER_FACTORY = new PrinterFactory();

    /**
     * Keyed by printer URI and unmodifiable; it holds only groups that produced a device, so an
     * envisionware group without printer families is absent.
     */
    private final Map<URI, PhysicalDevice> printerUriMap;
    /**
     * Derived from printerUriMap, so each id resolves to the device built for its printer URI; ids
     * dropped as duplicates or lacking a printer URI are absent.
     */
    private final Map<DeviceId, PhysicalDevice> idMap;

    public DevicesImpl(DeviceRegistry deviceRegistry, List<LogicalDevice> logicalDevices) {
        // Duplicates must go before grouping, otherwise one id could land in two devices and idMap
        // would keep whichever was put last.
        logicalDevices = removeDuplicateDeviceIds(logicalDevices);
        this.printerUriMap = constructPrinterUriMap(deviceRegistry, logicalDevices);
        this.idMap = constructIdMap(this.printerUriMap);
    }

    private static Map<DeviceId, PhysicalDevice> constructIdMap(Map<URI, PhysicalDevice> printerUriMap) {
        Map<DeviceId, PhysicalDevice> idMap = new HashMap<>();
        for (var entry : printerUriMap.entrySet()) {
            PhysicalDevice physicalDevice = entry.getValue();
            for (DeviceId deviceId : physicalDevice.getDeviceIds()) {
                idMap.put(deviceId, physicalDevice);
            }
        }
        return idMap;
    }

    private static Map<URI, PhysicalDevice> constructPrinterUriMap(
            DeviceRegistry deviceRegistry,
            List<LogicalDevice> logicalDevices) {
        // Logical devices without a printer URI are logged and left out; the rest are grouped, so
        // that three records naming the same printer URI form one list under that key.
        var devicesByPrinterUri = logicalDevices.stream()
                .filter(device -> {
                    boolean hasPrinterUri = device.printerUri != null;
                    if (!hasPrinterUri) {
                        Log.error("device_without_printer_uri", JsonKeyValuePair.kv("deviceId", device.deviceId));
                    }
                    return hasPrinterUri;
                })
                .collect(Collectors.groupingBy(device -> device.printerUri));
        // Each group yields at most one device; an empty Optional becomes an empty stream and that
        // URI is skipped. Keys come from groupingBy and are unique, so toUnmodifiableMap never
        // meets a duplicate key.
        return devicesByPrinterUri.entrySet().stream()
                .flatMap(entry -> fromLogicalDevices(deviceRegistry, entry.getKey(), entry.getValue())
                        .map(d -> new ImmutablePair<>(entry.getKey(), d))
                        .stream())
                .collect(Collectors.toUnmodifiableMap(ImmutablePair::getLeft, ImmutablePair::getRight));
    }

    private static Optional<PhysicalDevice> fromLogicalDevices(DeviceRegistry deviceRegistry, URI printerUri, List<LogicalDevice> logicalDevices) {
        // The physical device carries the ids of all logical devices in the group, including any
        // that contribute no printer families.
        Set<DeviceId> deviceIds = logicalDevices.stream()
                .map(logicalDevice -> logicalDevice.deviceId)
                .collect(Collectors.toSet());
        if (printerUri.getScheme().equals("envisionware-jqe")) {
            HashMap<DeviceId, Map<PaperFormat, Map<Color, Map<Duplex, String>>>> printerFamilyMaps = new HashMap<>();
            for (LogicalDevice device : logicalDevices) {
                // Settings are looked up per logical device, and only non-null families are
                // collected, keyed by that device's id.
                DeviceSettings settings = deviceRegistry.getDeviceSettings(device.deviceId);
                var printerFamilies = settings.printer.envisionWareLptOnePrinterFamilies;
                if (printerFamilies != null) {
                    printerFamilyMaps.put(device.deviceId, printerFamilies);
                }
            }
            // With no families in the whole group, no device is built and the group is only logged
            // as a warning.
            if (printerFamilyMaps.isEmpty()) {
                Log.warn("device_without_envisionware_printer_families", JsonKeyValuePair.kvDeviceIds("deviceIds", deviceIds));
                return Optional.empty();
            }
            return Optional.of(new EnvisionwarePhysicalDevice(
                    PRINTER_FACTORY,
                    deviceIds,
                    printerUri,
                    new PrinterFamilyMap<>(printerFamilyMaps)));
        } else {
            // Only this branch resolves a scanner; the printer is created from the group's shared
            // printer URI.
            Optional<URI> scannerUri = getScannerUri(printerUri, logicalDevices);
            Optional<Scanner> scanner = scannerUri.map(ScannerFactory::create);
            var printer = PRINTER_FACTORY.create(printerUri);
            return Optional.of(new SimplePhysicalDevice(deviceIds, printerUri, printer, scanner));
        }
    }

    private static Optional<URI> getScannerUri(URI printerUri, List<LogicalDevice> logicalDevices) {
        // Collects the distinct non-null scanner URIs across the group; an empty set gives an
        // empty Optional and no scanner.
        Set<URI> scannerUris = logicalDevices.stream()
                .map(device -> device.scannerUri)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        Optional<URI> optionalScannerUri = scannerUris.stream().findAny();
        return optionalScannerUri.map(scannerUri -> {
            // Two or more distinct URIs are logged as an error, but findAny has still picked one
            // and it is used; for example {s1, s2} yields either s1 or s2.
            if (scannerUris.size() >= 2) {
                Log.error(
                        "differing_scanner_uris_for_physical_device",
                        JsonKeyValuePair.kv("logicalDevices", JsonUtils.toGsonTree(logicalDevices.toString())),
                        JsonKeyValuePair.kv("printerUri", printerUri),
                        JsonKeyValuePair.kvURIs("scannerUris", scannerUris));
            }
            return scannerUri;
        });
    }

    /**
     * Drops every device whose deviceId occurs more than once, logging each
     * duplicated deviceId.
     */
    private List<LogicalDevice> removeDuplicateDeviceIds(List<LogicalDevice> devices) {
        // Counts ids by mapping each to 1 and summing on collisions, so ids [A, B, A] give {A=2,
        // B=1}.
        Map<DeviceId, Long> deviceIdCounts = devices.stream()
                .map(device -> device.deviceId)
                .collect(Collectors.toUnmodifiableMap(Functions.identity(), id -> 1L, Long::sum));
        for (var entry : deviceIdCounts.entrySet()) {
            long count = entry.getValue();
            if (count != 1L) {
                Log.error(
                        "duplicate_device_id",
                        JsonKeyValuePair.kv("deviceId", entry.getKey()),
                        JsonKeyValuePair.kv("count", count));
            }
        }
        // Every record with a repeated id is dropped, not only the extra copies: [A, B, A] keeps
        // only B.
        return devices.stream()
                .filter(device -> deviceIdCounts.get(device.deviceId) == 1L)
                .toList();
    }

    @Override
    public Collection<PhysicalDevice> getPhysicalDevices() {
        // Returns the values view of the unmodifiable map, so callers cannot add or remove devices
        // through it.
        return printerUriMap.values();
    }

    @Override
    public Optional<PhysicalDevice> getDeviceByPrinterUri(URI printerUri) {
        return Optional.ofNullable(printerUriMap.get(printerUri));
    }

    @Override
    public Optional<PhysicalDevice> getDeviceById(DeviceId id) {
        return Optional.ofNullable(idMap.get(id));
    }

    @Override
    public boolean hasPrinterWithId(DeviceId id) {
        // True for any id indexed in idMap, whichever kind of physical device it maps to.
        return getDeviceById(id).isPresent();
    }

    @Override
    public Optional<Scanner> getScannerById(DeviceId id) {
        // Empty both when the id is unknown and when its device has no scanner.
        return getDeviceById(id).flatMap(PhysicalDevice::getScanner);
    }

}
