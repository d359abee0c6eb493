/*
 * An immutable value with a generated builder that describes one scan request: its identifiers,
 * whether it is a copy or a scan to email, and the scanner options to use.
 */
package com.velvenia.scan;

import com.velvenia.device.DeviceId;
import com.velvenia.scanner.InputSource;
import com.velvenia.scanner.PaperFormat;
import com.velvenia.scanner.Resolution;

import java.util.Optional;
import java.util.UUID;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class Scan {
    String domain;
    UUID scanId;
    DeviceId deviceId;
    ScanType type;
    UUID previewId;
    Optional<UUID> pagedFileId;
    Resolution resolution;
    InputSource inputSource;
    PaperFormat paperFormat;

    public enum ScanType {
        COPY,
        SCAN_TO_EMAIL
    }
}
