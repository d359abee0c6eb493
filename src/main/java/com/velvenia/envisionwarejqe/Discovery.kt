/*
 * Collects the sender address of each UDP datagram whose text parses as a URI with scheme service
 * and path /jqe. It runs until interrupted or until receive throws, for example on a closed
 * socket; parse failures are skipped.
 */
package com.velvenia.envisionwarejqe

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.URI

const val JQE_BROADCAST_PORT = 17833

internal fun discover(socket: DatagramSocket, hosts: MutableSet<String>) {
    val buffer = ByteArray(256)
    val packet = DatagramPacket(buffer, buffer.size)
    while (!Thread.interrupted()) {
        socket.receive(packet)
        try {
            val data = String(packet.data, 0, packet.length)
            val uri = URI(data)
            if (uri.scheme == "service" && uri.path == "/jqe") {
                hosts += packet.address.hostAddress
            }
        } catch (_: Exception) {}
    }
}
