/*
 * States a document can report, from queued through done, aborted or error.
 */
package com.velvenia.print;

public enum DocumentState {
    QUEUED,
    IN_PROGRESS,
    DONE,
    DELIVERED_TO_THIRD_PARTY,
    ABORTED,
    ERROR,
}
