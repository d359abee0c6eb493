package com.velvenia.print.microsoftup.api

import okhttp3.Response

/**
 * An error thrown when we encounter an unsuccessful HTTP response.
 */
internal class HttpError(val response: Response) : RuntimeException("HTTP error: ${response.code} ${response.message}")
