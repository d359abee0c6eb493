/*
 * Wraps print-share endpoints of the Microsoft Graph service in blocking OkHttp calls. Each
 * request fetches a bearer token from the supplier, goes through sendRequest, which throws
 * HttpError on a non-success status, and JSON bodies are decoded with the shared JSON config. The
 * upload URL passed to uploadFile comes from createUploadSession, which needs an existing print
 * job id.
 */
package com.velvenia.print.microsoftup.api

import com.velvenia.print.microsoftup.AccessTokenSupplier
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.decodeFromStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal class Api(private val accessTokenSupplier: AccessTokenSupplier) {

  private fun requestBuilder(path: String): Request.Builder {
    // The token is fetched anew for every request rather than cached here.
    val accessToken = accessTokenSupplier.getAccessToken()
    return Request.Builder().url(BASE_URL + path).addHeader("authorization", "Bearer $accessToken")
  }

  private fun sendRequest(request: Request): Response {
    val response = CLIENT.newCall(request).execute()
    // Closing before throwing releases the connection; the status stays readable on the closed
    // response.
    if (!response.isSuccessful) {
      response.close()
      throw HttpError(response)
    }
    return response
  }

  /**
   * Both use blocks close the body and its stream once decoding finishes or fails.
   */
  private inline fun <reified T> sendAndParseJson(request: Request): T =
      sendRequest(request).body!!.use { body ->
        body.byteStream().use { stream -> JSON.decodeFromStream<T>(stream) }
      }

  private inline fun <reified T> getJson(path: String): T {
    val request = requestBuilder(path).get().build()
    return sendAndParseJson(request)
  }

  private inline fun <reified Req, reified Res> postJson(path: String, body: Req): Res {
    val request =
        requestBuilder(path)
            .post(JSON.encodeToString(body).toRequestBody("application/json".toMediaType()))
            .build()
    return sendAndParseJson(request)
  }

  private fun postEmpty(path: String) {
    // OkHttp requires a body for POST, so an empty one is sent.
    val request = requestBuilder(path).post("".toRequestBody()).build()
    sendRequest(request).close()
  }

  fun getPrinters(): List<BasicPrinterInfo> = getJson<GetPrintersResponse>("/print/shares").value

  /**
   * The backslash keeps Kotlin from treating $select as a template, so the query parameter reaches
   * the server literally.
   */
  fun getPrinterInfo(shareId: String): PrinterInfo =
      getJson("/print/shares/$shareId?\$select=displayName,manufacturer,model,capabilities")

  fun getPrinterStatus(shareId: String): PrinterStatus =
      getJson<PrinterStatusResponse>("/print/shares/$shareId?\$select=status").status

  fun createPrintJob(shareId: String, configuration: PrintJobConfiguration): PrintJob =
      postJson("/print/shares/$shareId/jobs", CreatePrintJobRequest(configuration))

  fun createUploadSession(
      shareId: String,
      printJobId: String,
      documentId: String,
      properties: UploadSessionProperties,
  ): String =
      postJson<_, CreateUploadSessionResponse>(
              "/print/shares/$shareId/jobs/$printJobId/documents/$documentId/createUploadSession",
              CreateUploadSessionRequest(properties),
          )
          .uploadUrl

  // Uploads the contents in chunks of at most 10 MiB.
  fun uploadFile(uploadUrl: String, contents: ByteArray) {
    // For 26214400 bytes (25 MiB) the loop sends ranges 0-10485759, 10485760-20971519 and
    // 20971520-26214399 of 26214400; empty contents send no request.
    val maxChunkSize = 10 * 1024 * 1024
    var offset = 0
    while (offset < contents.size) {
      val chunkSize = minOf(contents.size - offset, maxChunkSize)
      val chunk = contents.sliceArray(offset until offset + chunkSize)
      val request =
          Request.Builder()
              .url(uploadUrl)
              .header("content-length", chunkSize.toString())
              .header(
                  "content-range", "bytes $offset-${offset + chunkSize - 1}/${contents.size}")
              .put(chunk.toRequestBody())
              .build()
      // The upload URL gets no authorization header, unlike requests built by requestBuilder.
      val response = CLIENT.newCall(request).execute()
      response.close()
      if (!response.isSuccessful) {
        throw HttpError(response)
      }
      offset += chunkSize
    }
  }

  fun startPrintJob(shareId: String, printJobId: String) {
    postEmpty("/print/shares/$shareId/jobs/$printJobId/start")
  }

  /**
   * $expand=documents makes the returned job include its documents.
   */
  fun getPrintJob(shareId: String, printJobId: String): PrintJob =
      getJson("/print/shares/$shareId/jobs/$printJobId?\$expand=documents")
}
