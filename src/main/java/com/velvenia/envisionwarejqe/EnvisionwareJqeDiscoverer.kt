/*
 * Runs discover on a background thread bound to JQE_BROADCAST_PORT, collecting announced hosts
 * into a concurrent set that callers read.
 */
package com.velvenia.envisionwarejqe

import java.net.DatagramSocket
import java.util.concurrent.ConcurrentSkipListSet

class EnvisionwareJqeDiscoverer {
    private val foundHosts = ConcurrentSkipListSet<String>()

    private data class RunningState(
        val thread: Thread,
        val socket: DatagramSocket
    )

    /**
     * Non-null exactly while running; start and stop throw when called in the wrong state.
     */
    private var runningState: RunningState? = null

    fun start() {
        if (runningState != null) {
            throw IllegalStateException("Already running")
        }

        val socket = DatagramSocket(JQE_BROADCAST_PORT)
        val thread = Thread {
            try {
                discover(socket, foundHosts)
            } catch (_: Exception) {}
        }
        thread.start()

        runningState = RunningState(thread, socket)
    }

    fun stop() {
        val runningState = this.runningState ?: throw IllegalStateException("Not running")
        // Closing the socket first unblocks the pending receive, which an interrupt alone does
        // not.
        runningState.socket.close()
        runningState.thread.interrupt()
        this.runningState = null
    }

    /**
     * Returns a copy; hosts found in earlier runs are kept.
     */
    fun foundHosts(): Set<String> = foundHosts.toSet()
}
