/*
 * Applies the IgnoreUnknownsSerializer base to ColorMode's generated serializer.
 */
package com.velvenia.print.microsoftup.api

internal object ColorModesIgnoreUnknownsSerializer : IgnoreUnknownsSerializer<ColorMode>(ColorMode.serializer())
