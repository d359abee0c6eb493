package com.velvenia.scanner;

/**
 * State is returned as an unparsed string.
 */
public interface ScannerState {

    /**
     * @return the state of the scanner
     */
    String state();

}
