/*
 * Turns messages into pipe-separated text: the id code, a fixed timestamp, then the arguments,
 * ended by a zero byte. decode reverses this and discards the timestamp field.
 */
package com.velvenia.envisionwarejqe

data class Packet(val id: MessageId, val args: List<String>) {
    fun encode(): ByteArray {
        return sequence {
            yield(id.toString())
            yield(TIMESTAMP)
            yieldAll(args)
        }.joinToString("|").toByteArray().plus(0)
    }

    companion object {
        fun decode(bytes: MutableList<Byte>): Packet {
            // Takes the terminator off the caller's list, so the list is changed even when the
            // check below throws.
            val last = bytes.removeLast()
            if (last != 0.toByte()) {
                throw EnvisionwareJqeException("Invalid last byte for packet: $last")
            }

            val s = bytes.toByteArray().toString(Charsets.UTF_8)
            // For example, "3|20230101101010|abc" splits into three fields; the id is 3 and
            // drop(2) leaves ["abc"].
            val allArgs = s.split('|')
            return Packet(
                MessageId.fromInt(allArgs[0].toInt()),
                allArgs.drop(2)
            )
        }
    }
}
