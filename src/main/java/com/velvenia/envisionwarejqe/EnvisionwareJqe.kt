/*
 * Client for the service on one host, where each public call opens its own TCP connection on
 * JQE_PORT, exchanges request and response packets, and closes it. Responses are checked for the
 * expected message id, and their letter-tagged arguments are read with extractArg, whose offset
 * skips leading arguments. Submitting a document takes three steps in order: fetch an upload
 * password over TCP, POST the body over HTTP with that password, then submit a job naming the file
 * name that the HTTP response returned.
 */
package com.velvenia.envisionwarejqe

import java.net.Socket

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import okio.BufferedSink
import okio.Source

class EnvisionwareJqe(private val host: String) {
    private fun <T> withSocket(f: (Socket) -> T): T {
        // A fresh connection is used per call, and use closes it even when f throws.
        return Socket(host, JQE_PORT).use { f(it) }
    }

    private fun doRequest(socket: Socket, packet: Packet): Packet {
        // Strict one-to-one exchange: write one packet, then block until one zero-terminated reply
        // arrives.
        writePacket(socket, packet)
        return readPacket(socket)
    }

    private fun doRequest(socket: Socket, packet: Packet, expectedResponseMessageId: MessageId): Packet {
        val response = doRequest(socket, packet)
        // Any other id throws, so callers can safely read arguments by position.
        if (response.id != expectedResponseMessageId) {
            throw EnvisionwareJqeException("Unexpected message id in response: $expectedResponseMessageId")
        }
        return response
    }

    fun getPrinterFamilyNames(): List<String> = withSocket { socket ->
        var response = doRequest(socket, Packet(MessageId.PrintersRequest, listOf("VELVENIA")), MessageId.PrintersResponse)
        // The server sends one family per response while args[0] is "1", and each Ok asks for the
        // next. Any other flag ends the loop, so a first reply without "1" yields an empty list.
        buildList {
            while (response.args[0] == "1") {
                // The name is args[1], which must start with A.
                add(extractArg(response.args, 0, 1))
                response = doRequest(socket, Packet(MessageId.Ok, listOf()), MessageId.PrintersResponse)
            }
        }
    }

    fun getPrinterFamilyPriceInfo(printerFamilyName: String): PrinterFamilyPriceInfo = withSocket { socket ->
        doRequest(socket, Packet(MessageId.PrinterPriceInfoRequest, listOf("VELVENIA", printerFamilyName, "0")), MessageId.PrinterPriceInfoResponse)
        // The first reply is only checked for its id; the price figures arrive after acknowledging
        // it with Ok.
        val response = doRequest(socket, Packet(MessageId.Ok, listOf()), MessageId.PrinterPriceInfoResponse)
        // With offset 3, indices 0 to 3 read args[3] to args[6] tagged A to D; for example, "B25"
        // gives pricePerUnit 25.
        val offset = 3
        val maximumUnits = extractArg(response.args, 0, offset)
        val pricePerUnit = extractArg(response.args, 1, offset)
        val freeUnits = extractArg(response.args, 2, offset)
        val unit = extractArg(response.args, 3, offset)
        // Non-numeric values throw NumberFormatException from toInt.
        PrinterFamilyPriceInfo(
            maximumUnits.toInt(),
            pricePerUnit.toInt(),
            freeUnits.toInt(),
            PriceUnit.fromInt(unit.toInt()),
        )
    }

    fun getPrinterFamilyFormatInfo(printerFamilyName: String): PrinterFamilyFormatInfo = withSocket { socket ->
        val response = doRequest(socket, Packet(MessageId.PrinterFormatInfoRequest, listOf("VELVENIA", printerFamilyName)), MessageId.PrinterFormatInfoResponse)
        val offset = 1
        // Index 0 is not read; height comes from args[2] tagged B and width from args[3] tagged C,
        // while the constructor takes width first.
        val height = extractArg(response.args, 1, offset)
        val width = extractArg(response.args, 2, offset)
        val color = extractArg(response.args, 3, offset)
        val duplex = extractArg(response.args, 4, offset)
        PrinterFamilyFormatInfo(
            width.toInt(),
            height.toInt(),
            ColorMode.fromInt(color.toInt()),
            DuplexMode.fromInt(duplex.toInt()),
        )
    }

    private fun getUploadPassword(): String = withSocket { socket ->
        val response = doRequest(socket, Packet(MessageId.PasswordRequest, listOf("VELVENIA", "0.0.0.0", "0")), MessageId.PasswordResponse)
        // The password is args[2] without its A tag.
        extractArg(response.args, 0, 2)
    }

    private fun uploadDocument(password: String, body: Source): String {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("http://$host:$UPLOAD_PORT/Q")
            .header("password", password)
            .post(object : RequestBody() {
                // No content type is declared, and writeAll streams the whole source into the
                // request.
                override fun contentType() = null
                override fun writeTo(sink: BufferedSink) {
                    sink.writeAll(body)
                }
            })
            .build()

        client.newCall(request).execute().use { response ->
            val responseBody = response.body!!.string()
            if (!response.isSuccessful) {
                throw EnvisionwareJqeException("Failed to upload document: $response: $responseBody")
            }
            return responseBody
        }
    }

    /**
     * Each setting travels as a string tagged by a letter from A to M in fixed order: A carries
     * the uploaded file name, and F and L are sent empty.
     */
    private fun submitDocument(printJobSettings: PrintJobSettings, contentsFileName: String): String = withSocket { socket ->
        val response = doRequest(socket, Packet(MessageId.SubmitPrintJobRequest, listOf(
            "VELVENIA",
            "A$contentsFileName",
            "B${printJobSettings.printerFamily}",
            "C${printJobSettings.documentName}",
            "D${printJobSettings.stationId}",
            "E${printJobSettings.userId}",
            "F",
            "G${printJobSettings.pages}",
            "H${printJobSettings.price}",
            "I${printJobSettings.copies}",
            "J0",
            "Ken_us",
            "L",
            "Mlegacy"))
        )
        val offset = 2
        when (response.id) {
            MessageId.SubmitPrintJobResponse -> {
                // args[1] holds the status. S0 rejects the job with the reason in args[6] tagged
                // E; S1 accepts it and returns args[3] tagged B.
                when (val success = response.args[1]) {
                    "S0" -> throw EnvisionwareJqeException("Failed to submit print job: ${extractArg(response.args, 4, offset)}")
                    "S1" -> extractArg(response.args, 1, offset)
                    else -> throw EnvisionwareJqeException("Unexpected success response: $success")
                }
            }

            // This reply carries its result in args[1] after an S^ prefix, which is stripped; for
            // example, "S^42" returns "42".
            MessageId.SubmitPrintJobResponseAutoRelease -> response.args[1].removePrefix("S^")
            else -> throw EnvisionwareJqeException("Unexpected submit response message id: ${response.id}")
        }
    }

    fun submitDocument(printJobSettings: PrintJobSettings, body: Source): String {
        // Order matters: the password is sent as the upload's header, and the upload's reply names
        // the file that the submit request refers to.
        val password = getUploadPassword()
        val contentsFileName = uploadDocument(password, body)
        return submitDocument(printJobSettings, contentsFileName)
    }
}
