package com.velvenia.envisionwarejqe

import java.net.DatagramSocket

/**
 * Pairs the worker thread with the socket it uses.
 */
private data class RunningState(
    val thread: Thread,
    val socket: DatagramSocket
)
