package com.velvenia.scan.tracking;

import com.velvenia.scanner.ScanJobInfo;

import lombok.Data;

/**
 * Information about a scan job and how many pages retrieved so far
 */
@Data
public final class ScanJobInfoWithPages {

    public final ScanJobInfo scanJobInfo;

    public final int pagesRetrieved;

}
