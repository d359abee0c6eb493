/*
 * A plain field holder for the JSON form of a timestamped key pair.
 */
package com.velvenia.encryption;

public class TimestampedKeyPairData {

    String keyId;

    long timestamp;

    byte[] publicKey;

    byte[] secretKey;

}
