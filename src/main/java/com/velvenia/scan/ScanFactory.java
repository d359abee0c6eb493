/*
 * Builds a Scan from a scan event by reading each field under its key, with the scanner options
 * read from dotted keys under scanOptions. Only pagedFileId is read as optional. The type and
 * paper format strings must match the enum constant names exactly, because valueOf throws
 * IllegalArgumentException otherwise.
 */
package com.velvenia.scan;

import com.velvenia.device.DeviceId;
import com.velvenia.event.Event;
import com.velvenia.scanner.InputSource;
import com.velvenia.scanner.PaperFormat;
import com.velvenia.scanner.Resolution;

import java.util.UUID;

public final class ScanFactory {
    public static Scan fromEvent(Event scanEvent) {
        return Scan.builder()
                .previewId(scanEvent.get("previewId", UUID.class))
                .domain(scanEvent.get("domain", String.class))
                .scanId(scanEvent.get("scanId", UUID.class))
                .deviceId(scanEvent.get("deviceId", DeviceId.class))
                .type(Scan.ScanType.valueOf(scanEvent.get("type", String.class)))
                .pagedFileId(scanEvent.getOptional("pagedFileId", UUID.class))
                .resolution(Resolution.of(scanEvent.get("scanOptions.resolutionDpi", Integer.class)))
                .inputSource(InputSource.parse(scanEvent.get("scanOptions.source", String.class)))
                .paperFormat(PaperFormat.valueOf(scanEvent.get("scanOptions.paperFormat", String.class)))
                .build();
    }
}
