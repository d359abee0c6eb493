/*
 * Severity levels that grade a StateReason: info, warning, error.
 */
package com.velvenia.print;

public enum SeverityReason {
  INFO, WARNING, ERROR
}
