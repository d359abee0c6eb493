/*
 * Severity levels attached to printer reasons, from informational to error.
 */
package com.velvenia.print.models;

public enum Severity {
    INFO, WARNING, ERROR
}
