package com.velvenia.friendly_ghostscript.util

/**
 * Calls the specified function [block] and closes this value if an exception is
 * thrown during evaluation.
 *
 * @param	block the function to call.
 * @return the result of invoking [block].
 */
internal inline fun <T : AutoCloseable, R> T.closeOnException(block: () -> R): R {
    // Set only after block returns, so the finally clause can tell normal return from a thrown
    // exception without catching and rethrowing it.
    var success = false
    try {
        return block().also {
            success = true
        }
    } finally {
        if (!success) {
            this.close()
        }
    }
}
