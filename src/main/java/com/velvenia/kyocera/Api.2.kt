package com.velvenia.kyocera

import com.velvenia.http.CustomOkHttpClientBuilderBuilder
import com.velvenia.scanner.ScannerException
import com.velvenia.utils.OkHttpUtils
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import nl.adaptivity.xmlutil.XmlDeclMode
import nl.adaptivity.xmlutil.core.XmlVersion
import nl.adaptivity.xmlutil.serialization.DefaultXmlSerializationPolicy
import nl.adaptivity.xmlutil.serialization.XML
import nl.adaptivity.xmlutil.serialization.XmlConfig
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSink

val CLIENT: OkHttpClient = OkHttpUtils
    .addLoggingInterceptor(CustomOkHttpClientBuilderBuilder().ignoreSslErrors().build())
    .build()

val XML: XML = XML {
    indentString = "  "
    xmlDeclMode = XmlDeclMode.Charset
    xmlVersion = XmlVersion.XML10
    autoPolymorphic = true
    // Unknown elements in device responses are skipped instead of failing the parse
    policy = DefaultXmlSerializationPolicy(
        false,
        unknownChildHandler = XmlConfig.IGNORING_UNKNOWN_CHILD_HANDLER
    )
}

inline fun <reified T> xmlRequestBody(data: Envelope<T>) = object : RequestBody() {
    override fun contentType(): MediaType? = null

    override fun writeTo(sink: BufferedSink) {
        val writer = XML.encodeToString(data)
        sink.writeUtf8(writer)
    }
}

inline fun <reified T> parseResponse(body: ResponseBody): Envelope<T> {
    return XML.decodeFromString(body.string())
}

inline fun <reified T> doScanOperationAux(
    baseUrl: String,
    action: String,
    body: T
): Response {
    try {
        val envelope = Envelope(
            header = EnvelopeHeader(action),
            body = EnvelopeBody(body)
        )
        return CLIENT.newCall(
            Request.Builder()
                .url("$baseUrl/ws/km-wsdl/job/scan_operation")
                .post(xmlRequestBody(envelope))
                .build()
        ).execute()
    } catch (ex: Exception) {
        throw ScannerException(ex)
    }
}

inline fun <reified T, reified R> doScanOperation(
    baseUrl: String,
    action: String,
    body: T,
): R {
    val response = doScanOperationAux(baseUrl, action, body)
    try {
        return response.body!!.use {
            parseResponse<R>(it).body.body
        }
    } catch (ex: Exception) {
        throw ScannerException(ex)
    }
}
