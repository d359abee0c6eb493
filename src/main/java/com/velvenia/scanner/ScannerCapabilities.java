/*
 * Exposes a scanner's make and model as a single string.
 */
package com.velvenia.scanner;

public interface ScannerCapabilities {

    String makeAndModel();
}
