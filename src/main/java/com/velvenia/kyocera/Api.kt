/*
 * Talks to a scanner's SOAP scan-operation web service over HTTP, using one shared OkHttp client
 * and one shared XML configuration. Each call wraps a payload in an Envelope whose header carries
 * the SOAP action and whose body carries the payload. It posts that envelope to baseUrl plus a
 * fixed path, then decodes the reply as an Envelope of the expected response type and returns only
 * the inner body. Api builds device operations on this: openSession returns an operation id that
 * retrieveImage and closeSession take as input. retrieveImage reads a multipart reply that holds
 * an XML status part and an image part. Transport and decoding failures are rethrown as
 * ScannerException.
 */
package com.velvenia.kyocera

import com.velvenia.http.CustomOkHttpClientBuilderBuilder
import com.velvenia.scanner.ScannerException
import com.velvenia.utils.OkHttpUtils
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.serializer
import nl.adaptivity.xmlutil.XmlDeclMode
import nl.adaptivity.xmlutil.core.XmlVersion
import nl.adaptivity.xmlutil.serialization.DefaultXmlSerializationPolicy
import nl.adaptivity.xmlutil.serialization.XML
import nl.adaptivity.xmlutil.serialization.XmlConfig
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSink

/**
 * Every request in this file goes through this single client, which is built once with a logging
 * interceptor added.
 */
val CLIENT: OkHttpClient = OkHttpUtils
    .addLoggingInterceptor(CustomOkHttpClientBuilderBuilder().ignoreSslErrors().build())
    .build()

/**
 * Output is pretty-printed with two-space indentation and begins with an XML 1.0 declaration that
 * names the charset.
 */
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

/**
 * The envelope is encoded only when OkHttp calls writeTo, so an encoding error surfaces from
 * execute(). Because contentType is null, the body adds no Content-Type header.
 */
inline fun <reified T> xmlRequestBody(data: Envelope<T>) = object : RequestBody() {
    override fun contentType(): MediaType? = null

    override fun writeTo(sink: BufferedSink) {
        val writer = XML.encodeToString(data)
        sink.writeUtf8(writer)
    }
}

/**
 * string() reads the whole body into memory and closes it.
 */
inline fun <reified T> parseResponse(body: ResponseBody): Envelope<T> {
    return XML.decodeFromString(body.string())
}

/**
 * Wrapping the envelope inside the try means serialization errors raised during execute() also
 * become ScannerException. A non-2xx status does not throw here; the Response is returned as is.
 */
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

/**
 * R is the inner payload type: the reply is decoded as Envelope<R> and unwrapped twice, first to
 * the envelope body and then to its payload.
 */
inline fun <reified T, reified R> doScanOperation(
    baseUrl: String,
    action: String,
    body: T,
): R {
    val response = doScanOperationAux(baseUrl, action, body)
    try {
        // use closes the response body even when parsing fails. A missing body also ends up
        // wrapped in ScannerException.
        return response.body!!.use {
            parseResponse<R>(it).body.body
        }
    } catch (ex: Exception) {
        throw ScannerException(ex)
    }
}

class Api(
    val baseUrl: String,
) {
    fun getModelName(): String {
        val request = GetServiceInformationRequest()
        val response = unwrapMessage<GetServiceInformationRequest, GetServiceInformationResponse>(
            "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation/get_service_information",
            request,
        )

        // Any result other than SUCCESS becomes an exception whose message includes the response's
        // string form.
        if (response.result != Result.SUCCESS) {
            throw ScannerException("Unexpected response: $response")
        }

        return response.modelName
    }

    fun openSession(): String {
        val request = OpenSessionRequest()
        val response = unwrapMessage<OpenSessionRequest, OpenSessionResponse>(
            "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation/open_session",
            request,
        )

        if (response.result != Result.SUCCESS) {
            throw ScannerException("Unexpected response: $response")
        }

        // The caller keeps this id for the retrieveImage and closeSession calls that follow.
        return response.operationId
    }

    fun startScan(request: StartScanRequest) {
        val response = unwrapMessage<StartScanRequest, StartScanResponse>(
            "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation/start_scan",
            request,
        )

        if (response.result != Result.SUCCESS) {
            throw ScannerException("Unexpected response: $response")
        }
    }

    /**
     * Image bytes are streamed into the caller's sink, and the status from the XML part is
     * returned. Inside writeTo, the name sink refers to the request's own sink, not this
     * parameter.
     */
    fun retrieveImage(
        operationId: String,
        sink: BufferedSink,
    ): Result {
        val request = RetrieveImageRequest(operationId)
        val requestBody = object : RequestBody() {
            override fun contentType() = null

            override fun writeTo(sink: BufferedSink) {
                val envelope = Envelope(EnvelopeHeader(
                    "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation/retrieve_image",
                ), EnvelopeBody(request))
                sink.writeUtf8(XML.encodeToString(envelope))
            }
        }

        val response = try {
            // Only sending the call is wrapped here.
            val call = CLIENT.newCall(request(requestBody))
            call.execute()
        } catch (e: Exception) {
            throw ScannerException(e)
        }

        // The response is multipart: one XML part with the result and at most one image part
        MultipartReader(response.body!!).use { multipartReader ->
            var result: Result? = null
            var hasImage = false

            while (true) {
                val part = multipartReader.nextPart() ?: break
                // Each part must carry a content-type header. Header lookup in OkHttp ignores
                // case.
                val contentType = part.headers["content-type"]!!.toMediaType()

                if (contentType.type == "application" && contentType.subtype == "xop+xml") {
                    if (result != null) {
                        throw ScannerException("Multiple parts with content-type application/xop+xml")
                    }

                    // There is no reified type in this method, so the response serializer is
                    // passed explicitly.
                    val envelope = XML.decodeFromString(
                        Envelope.serializer(
                            RetrieveImageResponse.serializer(),
                        ),
                        part.body.readString(Charsets.UTF_8),
                    )
                    result = envelope.body.body.result
                } else if (contentType.type == "image") {
                    if (hasImage) {
                        throw ScannerException("Multiple parts with content-type image/*")
                    }

                    hasImage = true
                    // The whole part is copied into the caller's sink, in whatever order it
                    // arrives relative to the XML part.
                    part.body.readAll(sink)
                } else {
                    throw ScannerException("Unexpected content-type: $contentType")
                }
            }

            // The loop ends when nextPart returns null, after both parts may have been read.
            return result!!
        }
    }

    fun closeSession(operationId: String) {
        val request = CloseSessionRequest(operationId)
        val response = unwrapMessage<CloseSessionRequest, CloseSessionResponse>(
            "http://www.kyoceramita.com/ws/km-wsdl/job/scan_operation/close_session",
            request,
        )

        if (response.result != Result.SUCCESS) {
            throw ScannerException("Unexpected response: $response")
        }
    }

    // Sends the request wrapped in a SOAP envelope and returns the unwrapped response body
    private inline fun <reified Q : Any, reified R : Any> unwrapMessage(soapAction: String, request: Q): R {
        // The body is cheap to build. Encoding runs inside execute() through writeTo, so encoding
        // failures are caught by this same catch.
        val httpResponse = try {
            val requestBody = object : RequestBody() {
                override fun contentType() = null

                override fun writeTo(sink: BufferedSink) {
                    val envelope = Envelope(EnvelopeHeader(soapAction), EnvelopeBody(request))
                    sink.writeUtf8(XML.encodeToString(envelope))
                }
            }

            CLIENT.newCall(request(requestBody)).execute()
        } catch (e: Exception) {
            throw ScannerException(e)
        }

        // This second try wraps a missing body and XML decoding errors. serializer<R>() resolves
        // from the reified type, so each caller only names the type.
        return try {
            httpResponse.body!!.use { responseBody ->
                val envelope = XML.decodeFromString(
                    Envelope.serializer(
                        serializer<R>(),
                    ),
                    responseBody.string(),
                )

                envelope.body.body
            }
        } catch (e: Exception) {
            throw ScannerException(e)
        }
    }

    /**
     * Every operation posts to the same endpoint. The device tells operations apart by the SOAP
     * action in the envelope header, not by the URL.
     */
    private fun request(body: RequestBody): Request {
        return Request.Builder()
            .url("$baseUrl/ws/km-wsdl/job/scan_operation")
            .post(body)
            .build()
    }
}
