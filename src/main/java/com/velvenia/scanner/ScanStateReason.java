package com.velvenia.scanner;

/**
 * The reason is free text; no format is enforced here.
 */
public interface ScanStateReason {

    /**
     * @return the reason for why a scanner is in a certain state
     */
    String reason();
}
