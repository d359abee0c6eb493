/*
 * Identifies a submitted print job by its string job id.
 */
package com.velvenia.print.models;

public record PrintJob(String jobId) {
}
