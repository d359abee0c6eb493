/*
 * Reports a failed Ghostscript run, with its exit code and error text in the message.
 */
package com.velvenia.friendly_ghostscript.exceptions

/**
 * A null errorMsg appears as the text "null" in the message.
 */
class GhostScriptException(exitCode: Int, errorMsg: String?) :
    Exception("Ghostscript failed with exit code $exitCode, reason: $errorMsg")
