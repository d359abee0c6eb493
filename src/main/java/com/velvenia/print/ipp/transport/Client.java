/*
 * Sends typed IPP requests to one printer. Each call builds a packet with the next request id and
 * the request's attributes, and attaches any document bytes. It posts the packet through
 * HttpClientTransport and wraps the reply in Response. It then checks the reply's status and
 * converts the reply with the request's own converter.
 */
package com.velvenia.print.ipp.transport;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.trans.IppPacketData;
import com.velvenia.print.ipp.UnsupportedAttributesException;
import com.velvenia.print.ipp.requests.Request;
import com.velvenia.print.ipp.transport.exceptions.IppOperationException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Client {

    /**
     * Shared by every call on this client; incrementAndGet makes the first id 1 and keeps ids
     * distinct across threads.
     */
    private final AtomicInteger requestId = new AtomicInteger();
    private final HttpClientTransport client;
    private final URI printerUri;

    public Client(URI printerUri) {
        this.client = new HttpClientTransport();
        // The scheme and default port are normalised once here, so every request goes to the
        // rewritten URI.
        this.printerUri = UriParser.parseUri(printerUri);
    }

    public <T> T sendRequest(Request<T> request) throws IppOperationException {
        Response response = new Response(trySendRequest(request).getPacket());
        assertSuccess(response);
        return request.getResponseConverter().apply(response);
    }

    private void assertSuccess(Response response) {
        if (response.isSuccessful())
            return;

        List<Attribute<?>> attributes = response.getAttributes(Tag.unsupportedAttributes);
        // A non-empty unsupported-attributes group takes precedence. Otherwise the status message
        // becomes the error text, or an empty string when the reply has none.
        if (attributes.isEmpty()) {
            throw new IppOperationException(response.getStatusMessage());
        } else {
            throw new UnsupportedAttributesException(attributes);
        }
    }

    private <T> IppPacketData trySendRequest(Request<T> request) {
        return client.sendData(printerUri, createIppPacketData(request), request.getTimeout());
    }

    private IppBytePacketData createIppPacketData(Request<?> request) {
        IppPacket packet = createIppPacket(request);
        return request.getMedia()
                .map(media -> {
                    try (var inputStream = media.getContents()) {
                        return new IppBytePacketData(packet, inputStream.readAllBytes());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                })
                .orElseGet(() -> new IppBytePacketData(packet));
    }

    private IppPacket createIppPacket(Request<?> request) {
        return new IppPacket(
                request.getOperation(),
                requestId.incrementAndGet(),
                request.getAttributesForUri(printerUri));
    }

}
