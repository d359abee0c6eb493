/*
 * Shared config: base URL from the environment, one OkHttp client, and lenient JSON.
 */
package com.velvenia.print.microsoftup.api

import com.velvenia.environment.Environment
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

val BASE_URL = Environment.MICROSOFT_GRAPH_URI.toString()

val CLIENT = OkHttpClient()

val JSON = Json { ignoreUnknownKeys = true }
