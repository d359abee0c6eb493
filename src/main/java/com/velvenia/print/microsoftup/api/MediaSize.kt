/*
 * Mirrors the API's paper size names and converts them to and from the app's PaperFormat; the
 * three North American sizes use spelled-out names on the wire.
 */
package com.velvenia.print.microsoftup.api

import com.velvenia.print.PaperFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MediaSize {
    A3, A4,
    @SerialName("North America Legal") LEGAL,
    @SerialName("North America Letter") LETTER,
    @SerialName("North America Ledger") LEDGER;

    fun toPaperFormat() = when(this) {
        A3 -> PaperFormat.A3
        A4 -> PaperFormat.A4
        LEGAL -> PaperFormat.LEGAL
        LETTER -> PaperFormat.LETTER
        LEDGER -> PaperFormat.LEDGER
    }

    companion object {
        /**
         * Resolves the app's media size to a PaperFormat first, then picks the matching constant
         * here.
         */
        fun fromVelveniaMediaSize(mediaSize: com.velvenia.print.models.MediaSize) =
            when(PaperFormat.fromMediaSize(mediaSize)) {
                PaperFormat.A3 -> A3
                PaperFormat.A4 -> A4
                PaperFormat.LEGAL -> LEGAL
                PaperFormat.LETTER -> LETTER
                PaperFormat.LEDGER -> LEDGER
            }
    }
}
