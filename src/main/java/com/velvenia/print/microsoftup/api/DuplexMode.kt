/*
 * Maps the wire names oneSided, flipOnLongEdge and flipOnShortEdge to enum constants and converts
 * each one to and from the app's Duplex model.
 */
package com.velvenia.print.microsoftup.api

import com.velvenia.print.models.Duplex
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class DuplexMode {
    @SerialName("oneSided")
    ONE_SIDED,

    @SerialName("flipOnLongEdge")
    FLIP_ON_LONG_EDGE,

    @SerialName("flipOnShortEdge")
    FLIP_ON_SHORT_EDGE,
    ;

    /**
     * Both when expressions have no else branch, so adding a constant to either enum breaks
     * compilation until it is mapped; FLIP_ON_SHORT_EDGE goes to DUPLEX_SHORT_EDGE and back
     * unchanged.
     */
    fun toDuplex(): Duplex = when (this) {
        ONE_SIDED -> Duplex.DUPLEX_NONE
        FLIP_ON_LONG_EDGE -> Duplex.DUPLEX_LONG_EDGE
        FLIP_ON_SHORT_EDGE -> Duplex.DUPLEX_SHORT_EDGE
    }

    companion object {
        fun fromDuplex(duplex: Duplex): DuplexMode = when (duplex) {
            Duplex.DUPLEX_NONE -> ONE_SIDED
            Duplex.DUPLEX_LONG_EDGE -> FLIP_ON_LONG_EDGE
            Duplex.DUPLEX_SHORT_EDGE -> FLIP_ON_SHORT_EDGE
        }
    }
}
