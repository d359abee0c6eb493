@file:JvmName("ApiKt")

package com.velvenia.print.microsoftup.api

import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

const val BASE_URL = "https://graph.microsoft.com/v1.0"

val CLIENT = OkHttpClient()

/**
 * Unknown response fields are skipped so new Graph properties don't break decoding.
 */
val JSON = Json { ignoreUnknownKeys = true }
