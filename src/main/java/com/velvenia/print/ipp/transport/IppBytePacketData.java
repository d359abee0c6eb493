/*
 * Pairs an IPP packet with the raw document bytes that follow it in the request body. A request
 * without a document carries zero bytes.
 */
package com.velvenia.print.ipp.transport;

import com.hp.jipp.encoding.IppPacket;

import okio.ByteString;

public final class IppBytePacketData {

    private final IppPacket packet;
    private final ByteString data;

    public IppBytePacketData(IppPacket packet, byte[] data) {
        this.packet = packet;
        this.data = new ByteString(data);
    }

    public IppBytePacketData(IppPacket packet) {
        this(packet, new byte[0]);
    }

    public IppPacket getPacket() {
        return packet;
    }

    public ByteString getData() {
        return data;
    }

}
