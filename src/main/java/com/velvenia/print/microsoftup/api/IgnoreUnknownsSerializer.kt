/*
 * Composes two wrappers around one element serializer: each element decodes to null on failure,
 * then the nulls are filtered out of the list.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Deserializes a list, dropping elements that fail to decode
open class IgnoreUnknownsSerializer<T : Any>(private val serializer: KSerializer<T>) : KSerializer<List<T>> {
    /**
     * Serialization passes straight through, since the caller's list holds no nulls.
     */
    private val listSerializer = NonNullListSerializer(NullOnErrorSerializer(serializer))

    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: List<T>) {
        listSerializer.serialize(encoder, value)
    }

    override fun deserialize(decoder: Decoder): List<T> {
        return listSerializer.deserialize(decoder)
    }
}
