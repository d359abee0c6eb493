/*
 * Signals protocol, response-format and upload failures raised by this client.
 */
package com.velvenia.envisionwarejqe

class EnvisionwareJqeException(message: String) : Exception(message)
