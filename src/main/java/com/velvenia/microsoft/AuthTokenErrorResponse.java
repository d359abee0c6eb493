/*
 * Holds the "error" field of a failed token response, parsed by Gson.
 */
package com.velvenia.microsoft;

public record AuthTokenErrorResponse(String error) {}
