/*
 * Maps each paper format to its width and height in microns, loaded once from a bundled JSON
 * resource keyed by constant name.
 */
package com.velvenia.scanner

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

enum class PaperFormat {
    A4,
    A3,
    LETTER,
    LEGAL,
    LEDGER;

    /**
     * The !! throws NullPointerException if the JSON has no entry for this constant; the height
     * getter works the same way.
     */
    val widthInMicrons: Int
        get() = PAPER_FORMAT_INFO[this]!!.widthMicrons

    val heightInMicrons: Int
        get() = PAPER_FORMAT_INFO[this]!!.heightMicrons

    companion object {
        private val PAPER_FORMAT_INFO: Map<PaperFormat, PaperFormatInfo>

        init {
            val format = PaperFormat::class.java
            // Paper dimensions are loaded from a bundled JSON resource keyed by format name
            format.classLoader.getResourceAsStream("paper-formats/paper-formats.json").use {
                // A missing resource makes it!! throw during initialization, and ignoreUnknownKeys
                // only skips extra fields inside each entry.
                PAPER_FORMAT_INFO = Json {
                    ignoreUnknownKeys = true
                }.decodeFromStream<Map<PaperFormat, PaperFormatInfo>>(it!!)
            }
        }
    }
}
