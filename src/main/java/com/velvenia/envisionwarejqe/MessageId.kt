/*
 * Defines the integer code for each protocol message kind and converts between codes and
 * constants, so Packet can encode and decode messages.
 */
package com.velvenia.envisionwarejqe

enum class MessageId(val encoded: Int) {
    PasswordRequest(3),
    PasswordResponse(4),
    PrintersRequest(5),
    PrintersResponse(6),
    PrinterPriceInfoRequest(7),
    PrinterPriceInfoResponse(8),
    PrinterFormatInfoRequest(9),
    PrinterFormatInfoResponse(10),
    SubmitPrintJobRequest(15),
    SubmitPrintJobResponse(16),
    Ok(80),
    SubmitPrintJobResponseAutoRelease(107);

    companion object {
        private val intToValue = entries.associateBy(MessageId::encoded)
        /**
         * Throws NullPointerException for a code with no entry, so decoding an unknown message id
         * fails instead of returning null.
         */
        fun fromInt(value: Int) = intToValue[value]!!
    }

    /**
     * Packet.encode relies on this to write the numeric code, not the constant name, as the first
     * field.
     */
    override fun toString(): String {
        return encoded.toString()
    }
}
