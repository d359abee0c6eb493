/*
 * Lombok value class holding a scan's page count and its optional last job state.
 */
package com.velvenia.scan.repositories;

import com.velvenia.scan.ScanJobState;

import java.util.Optional;

import lombok.Value;

@Value
public class ScanState {
    int pages;
    Optional<ScanJobState> lastScanJobState;
}
