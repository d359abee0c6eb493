/*
 * Shared wire helpers: port numbers, zero-terminated packet writing and reading, and extractArg,
 * which checks each argument's expected letter tag.
 */
package com.velvenia.envisionwarejqe

import java.net.Socket

const val JQE_PORT = 6987
const val UPLOAD_PORT = 7383

internal fun extractArg(args: List<String>, i: Int, offset: Int): String {
    val arg = args[offset + i]
    // The tag letter follows the index: i 0 expects A and i 3 expects D; an out-of-range offset+i
    // throws IndexOutOfBoundsException.
    val c = 'A' + i
    if (!arg.startsWith(c)) {
        throw EnvisionwareJqeException("Expected arg starting with '$c' got '$arg'")
    }
    return arg.substring(1)
}

internal fun writePacket(socket: Socket, packet: Packet) {
    val stream = socket.getOutputStream()
    stream.write(packet.encode())
    stream.flush()
}

internal fun readPacket(socket: Socket): Packet {
    val buf = ByteArray(1024)
    val stream = socket.getInputStream()
    var index = 0
    // Read until the packet's terminating zero byte arrives
    while (true) {
        val count = stream.read(buf, index, buf.size - index)
        // A closed stream, or a full 1024-byte buffer where a zero-length read returns 0, ends in
        // an exception.
        if (count <= 0) {
            throw EnvisionwareJqeException("Failed to read packet")
        }
        index += count
        // Only the last byte of each read is checked for the zero terminator.
        if (buf[index - 1] == 0.toByte()) break
    }

    return Packet.decode(buf.take(index).toMutableList())
}
