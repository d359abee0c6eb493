/*
 * Checks the JQE packet round trip. encode turns a MessageId and its argument list into UTF-8
 * bytes that carry the fixed timestamp. Packet.Companion.decode turns a byte list back into an id
 * and arguments, and refuses input that lacks the trailing NUL.
 */
package com.velvenia.envisionwarejqe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The JQE wire form: id, timestamp and arguments joined by '|', ended by one NUL byte.
 */
class PacketTest {

    /**
     * Turns text into the List<Byte> that decode takes, one element per UTF-8 byte, so a non-ASCII
     * character takes more than one entry.
     */
    static List<Byte> bytes(String text) {
        List<Byte> bytes = new ArrayList<>();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            bytes.add(b);
        }
        return bytes;
    }

    @Test
    void encodesWithTheFixedTimestampAndDecodesTheArguments() {
        Packet request = new Packet(MessageId.PrintersRequest, List.of("VELVENIA", "Ä"));
        // The expected bytes use the same UTF-8 encoding, so the Ä argument must come out as its
        // UTF-8 byte sequence and not as a single byte.
        assertArrayEquals("5|20230101101010|VELVENIA|Ä\0".getBytes(StandardCharsets.UTF_8), request.encode());

        // The reply carries its own timestamp, not the one encode writes. Only the id (6 gives
        // PrintersResponse) and the arguments after the timestamp are checked.
        Packet reply = Packet.Companion.decode(bytes("6|20240101000000|1|ABW A4\0"));
        assertEquals(MessageId.PrintersResponse, reply.getId());
        assertEquals(List.of("1", "ABW A4"), reply.getArgs());
    }

    @Test
    void refusesAPacketThatDoesNotEndInNul() {
        // The same reply without a NUL at the end must throw EnvisionwareJqeException rather than
        // parse.
        assertThrows(EnvisionwareJqeException.class, () -> Packet.Companion.decode(bytes("6|20240101000000|1")));
    }
}
