/*
 * Wraps a serializer so that a decode failure becomes null instead of an exception, and reuses the
 * inner descriptor.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

open class NullOnErrorSerializer<T>(private val serializer: KSerializer<T>) : KSerializer<T?> {

    override val descriptor: SerialDescriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: T?) {
        return encoder.encodeSerializableValue(serializer, value!!)
    }

    override fun deserialize(decoder: Decoder): T? {
        return try {
            decoder.decodeSerializableValue(serializer)
        } catch (e: Exception) {
            null
        }
    }
}
