/*
 * Passes the generated Scaling serializer to IgnoreUnknownsSerializer for Scaling elements.
 */
package com.velvenia.print.microsoftup.api

object ScalingsIgnoreUnknownsSerializer : IgnoreUnknownsSerializer<Scaling>(Scaling.serializer())
