/*
 * Streams an IPP request as an OkHttp body of type application/ipp. The packet is encoded first,
 * the document bytes follow unchanged, and the sink is closed when writing ends.
 */
package com.velvenia.print.ipp.transport;

import com.hp.jipp.encoding.IppOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

class IppRequestBody extends RequestBody {

    private final IppBytePacketData packetData;

    public IppRequestBody(IppBytePacketData packetData) {
        this.packetData = packetData;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/ipp");
    }

    @Override
    public long contentLength() {
        // -1 tells OkHttp the length is unknown, so the body is sent chunked, without a
        // Content-Length header.
        return -1; // unknown length
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            writePacket(sink);
            writeData(sink);
        } finally {
            Util.closeQuietly(sink);
        }
    }

    private void writePacket(BufferedSink sink) throws IOException {
        // The packet is encoded into memory first, so its bytes reach the sink in one write after
        // the IPP encoder has finished.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             IppOutputStream ippOut = new IppOutputStream(out)) {
            ippOut.write(packetData.getPacket());
            sink.write(out.toByteArray());
        }
    }

    private void writeData(BufferedSink sink) throws IOException {
        sink.write(packetData.getData());
    }
}
