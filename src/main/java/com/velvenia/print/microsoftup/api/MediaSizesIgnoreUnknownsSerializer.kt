/*
 * Binds the drop-failed-elements list serializer to MediaSize, skipping unknown size names.
 */
package com.velvenia.print.microsoftup.api

object MediaSizesIgnoreUnknownsSerializer : IgnoreUnknownsSerializer<MediaSize>(MediaSize.serializer())
