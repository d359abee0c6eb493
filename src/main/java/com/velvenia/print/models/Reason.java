/*
 * Pairs a printer reason with its severity.
 */
package com.velvenia.print.models;

public record Reason(PrinterReason reason, Severity severity) {
}
