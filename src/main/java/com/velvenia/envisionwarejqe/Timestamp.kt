/*
 * A fixed timestamp string that Packet.encode writes as the second field of every outgoing packet.
 */
package com.velvenia.envisionwarejqe

const val TIMESTAMP = "20230101101010"
