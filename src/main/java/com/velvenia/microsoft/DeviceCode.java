/*
 * Device-code reply parsed from JSON, whose field names match the response keys; interval is the
 * poll spacing in seconds.
 */
package com.velvenia.microsoft;

public record DeviceCode(
    String device_code,
    String user_code,
    String verification_uri,
    long interval
) {}
