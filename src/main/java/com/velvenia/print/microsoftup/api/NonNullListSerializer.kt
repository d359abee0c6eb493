/*
 * Decodes a list through a nullable element serializer and filters out the nulls, so that
 * serializer can mark elements to skip by returning null.
 */
package com.velvenia.print.microsoftup.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

open class NonNullListSerializer<T : Any>(serializer: KSerializer<T?>)
    : KSerializer<List<T>> {

    private val listSerializer = ListSerializer(serializer)

    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: List<T>) {
        encoder.encodeSerializableValue(listSerializer, value)
    }

    override fun deserialize(decoder: Decoder): List<T> {
        // An empty list, or one whose elements all decode to null, yields an empty list rather
        // than an error.
        return decoder
            .decodeSerializableValue(listSerializer)
            .filterNotNull()
    }
}
