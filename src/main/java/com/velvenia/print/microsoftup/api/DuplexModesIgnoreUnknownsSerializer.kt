/*
 * Wraps the generated DuplexMode serializer in IgnoreUnknownsSerializer as a reusable singleton.
 */
package com.velvenia.print.microsoftup.api

internal object DuplexModesIgnoreUnknownsSerializer : IgnoreUnknownsSerializer<DuplexMode>(DuplexMode.serializer())
