/*
 * Holds a crypto_box key pair together with its creation time and an optional key id, saves and
 * loads it as JSON, and decrypts payloads addressed to it. Decryption reads a little-endian byte
 * layout in a fixed order: an 8-byte version that must be 1, a secretstream key wrapped in a
 * sealed box for this pair, the stream header, an encrypted 8-byte chunk-size record, and then
 * data chunks until one carries the FINAL tag. The key id is write-once and may be filled in after
 * generation.
 */
package com.velvenia.encryption;

import com.google.gson.reflect.TypeToken;
import com.goterl.lazysodium.exceptions.SodiumException;
import com.goterl.lazysodium.interfaces.Box;
import com.goterl.lazysodium.interfaces.SecretStream;
import com.goterl.lazysodium.utils.Key;
import com.goterl.lazysodium.utils.KeyPair;
import com.velvenia.event.ServerTime;
import com.velvenia.utils.json.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import okio.ByteString;

public class TimestampedKeyPair {

    private final Instant createdAt;

    private final KeyPair keyPair;

    private String keyId;

    private TimestampedKeyPair(Instant createdAt, KeyPair keyPair, String keyId) {
        // Truncating to milliseconds matches what exportTo stores with toEpochMilli, so a pair
        // reloaded through fromPath reports the same creation time as before export.
        this.createdAt = createdAt.truncatedTo(ChronoUnit.MILLIS);
        this.keyPair = keyPair;
        this.keyId = keyId;
    }

    public static TimestampedKeyPair generate() throws SodiumException {
        Instant createdAt = ServerTime.now();
        KeyPair keyPair = EncryptionUtils.LAZY_SODIUM.cryptoBoxKeypair();
        // The key id starts as null so that setKeyId can assign it exactly once later.
        return new TimestampedKeyPair(createdAt, keyPair, null);
    }

    public static TimestampedKeyPair fromPath(Path path) {
        // Reads back the four fields that exportTo writes, and rebuilds the key pair from the raw
        // public and secret key bytes.
        var data = JsonUtils.readObject(path, new TypeToken<TimestampedKeyPairData>() {});
        var createdAt = Instant.ofEpochMilli(data.timestamp);
        var publicKey = Key.fromBytes(data.publicKey);
        var secretKey = Key.fromBytes(data.secretKey);
        var keyPair = new KeyPair(publicKey, secretKey);
        var keyId = data.keyId;
        return new TimestampedKeyPair(createdAt, keyPair, keyId);
    }

    public Instant getCreatedAt() {
        return this.createdAt;
    }

    public Duration getAge() {
        // Measured against the same ServerTime clock that generate uses, so the value grows on
        // each call.
        return Duration.between(this.createdAt, ServerTime.now());
    }

    public KeyPair getKeyPair() {
        return this.keyPair;
    }

    public String getKeyId() {
        return this.keyId;
    }

    public void setKeyId(String keyId) {
        // A null id counts as unset, so setKeyId(null) still leaves one real assignment open; any
        // call after a non-null id throws.
        if (this.keyId != null) {
            throw new IllegalStateException("Can not set key id, when already set");
        }
        this.keyId = keyId;
    }

    @Override
    public String toString() {
        // Only the id and the age are printed; the key bytes are left out.
        return "TimestampedKeyPair{keyId=%s, age=%s}".formatted(this.keyId, getAge());
    }

    public void exportTo(Path path) {
        var data = new TimestampedKeyPairData();
        // Epoch milliseconds and raw key bytes are written as JSON fields, which fromPath
        // reverses.
        data.timestamp = this.createdAt.toEpochMilli();
        data.publicKey = this.keyPair.getPublicKey().getAsBytes();
        data.secretKey = this.keyPair.getSecretKey().getAsBytes();
        data.keyId = this.keyId;
        JsonUtils.persistObject(data, path);
    }

    /**
     * Failures and truncated input (BufferUnderflowException or NegativeArraySizeException from
     * the reads) both surface as DecryptionException.
     */
    public ByteString decrypt(ByteString cipher) {
        try {
            // DecryptionException thrown by the parsing code passes through unchanged; the catch
            // only wraps sodium errors and reads that run past the end of the input or get a
            // negative length.
            return Decryption.decrypt(cipher, this.keyPair);
        } catch (SodiumException | BufferUnderflowException | NegativeArraySizeException e) {
            throw new DecryptionException(e);
        }
    }

    private static final class Decryption {

        private static ByteString decrypt(ByteString cipher, KeyPair keyPair) throws SodiumException {
            // Wraps the whole ciphertext in one buffer; every reader below advances its position,
            // so they must run in layout order.
            ByteBuffer buffer = littleEndianByteBuffer(cipher.toByteArray());

            long version = readVersion(buffer);
            if (version != 1L) {
                throw new DecryptionException("Unknown encryption version: " + version);
            }

            Key key = readKey(buffer, keyPair);
            byte[] header = readHeader(buffer);
            // The pull state is mutated by each chunk that is pulled, so the chunks must be
            // decrypted in sequence.
            SecretStream.State state = EncryptionUtils.LAZY_SODIUM.cryptoSecretStreamInitPull(header, key);
            int messageSize = readMessageSize(buffer, state);
            return readDecryptedFile(buffer, state, messageSize);
        }

        private static long readVersion(ByteBuffer buffer) {
            return buffer.getLong();
        }

        private static Key readKey(ByteBuffer buffer, KeyPair keyPair) {
            byte[] keyData = new byte[SecretStream.KEYBYTES];

            // A sealed box adds SEALBYTES of overhead, so the wrapped key takes KEYBYTES +
            // SEALBYTES bytes.
            byte[] encryptedKey = readBytes(buffer, keyData.length + Box.SEALBYTES);

            // Returns false when the box was not sealed for this public key or was altered;
            // keyData is then not used.
            boolean decryptionSucceeded = EncryptionUtils.LAZY_SODIUM.cryptoBoxSealOpen(
                    keyData,
                    encryptedKey,
                    encryptedKey.length,
                    keyPair.getPublicKey().getAsBytes(),
                    keyPair.getSecretKey().getAsBytes()
            );
            if (!decryptionSucceeded) {
                throw new DecryptionException("Failed to decrypt key.");
            }

            return Key.fromBytes(keyData);
        }

        private static byte[] readHeader(ByteBuffer buffer) {
            return readBytes(buffer, SecretStream.HEADERBYTES);
        }

        private static int readMessageSize(ByteBuffer buffer, SecretStream.State state) {
            // The first stream chunk is always exactly 8 plaintext bytes and must be tagged as an
            // ordinary message.
            SecretStreamMessage encryptedMessageSizeMessage = pullMessageExact(buffer, state, 8);
            if (encryptedMessageSizeMessage.tag != SecretStream.TAG_MESSAGE) {
                throw new DecryptionException("Unexpected tag for message size: " + encryptedMessageSizeMessage.tag);
            }
            long messageSize = littleEndianByteBuffer(encryptedMessageSizeMessage.message).getLong();
            // The size is treated as unsigned 64-bit and must fit a non-negative int, because it
            // sizes the byte arrays for each chunk.
            return getSignedIntFromUnsignedLong(messageSize);
        }

        /**
         * messageSize caps each chunk's plaintext. For example, with a cap of 4096, ABYTES of 17
         * and 5000 bytes left, the first pull reads 4113 bytes, and the next pull takes min(4096,
         * 887 - 17) = 870.
         */
        private static ByteString readDecryptedFile(ByteBuffer buffer, SecretStream.State state, int messageSize) {
            ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
            SecretStreamMessage message;
            do {
                message = pullMessageRemaining(buffer, state, messageSize);
                try {
                    decrypted.write(message.message);
                } catch (IOException e) {
                    // Should never happen because ByteArrayOutputStream won't really throw
                    throw new IllegalStateException("ByteArrayOutputStream cannot throw IOException on write", e);
                }
                // Any bytes after the FINAL chunk are left unread. A MESSAGE chunk that empties
                // the buffer makes the next size negative, and that surfaces as
                // NegativeArraySizeException.
                if (message.tag == SecretStream.TAG_FINAL) {
                    return ByteString.of(decrypted.toByteArray());
                }
            } while (message.tag == SecretStream.TAG_MESSAGE);

            throw new DecryptionException("Unexpected tag for message: " + message.tag);
        }

        private static ByteBuffer littleEndianByteBuffer(byte[] array) {
            ByteBuffer buffer = ByteBuffer.wrap(array);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            return buffer;
        }

        private static SecretStreamMessage pullMessageExact(ByteBuffer buffer, SecretStream.State state, int messageSize) {
            // Each encrypted chunk is the plaintext length plus ABYTES of authentication overhead.
            byte[] encryptedMessage = readBytes(buffer, messageSize + SecretStream.ABYTES);
            byte[] message = new byte[messageSize];
            byte[] tag = new byte[1];
            // Authenticates and decrypts the chunk, writes its tag, and advances the state; it
            // returns false on an authentication failure.
            boolean pullSucceeded = EncryptionUtils.LAZY_SODIUM.cryptoSecretStreamPull(state, message, tag, encryptedMessage, encryptedMessage.length);
            if (!pullSucceeded) {
                throw new DecryptionException("Failed to decrypt message.");
            }
            return new SecretStreamMessage(message, tag[0]);
        }

        private static SecretStreamMessage pullMessageRemaining(ByteBuffer buffer, SecretStream.State state, int maxMessageSize) {
            return pullMessageExact(
                    buffer,
                    state,
                    Math.min(maxMessageSize, buffer.remaining() - SecretStream.ABYTES)
            );
        }

        private static byte[] readBytes(ByteBuffer buffer, int size) {
            byte[] res = new byte[size];
            // Throws BufferUnderflowException when fewer than size bytes remain.
            buffer.get(res);
            return res;
        }

        private static int getSignedIntFromUnsignedLong(long unsignedLong) {
            try {
                // Values above Integer.MAX_VALUE throw and are caught here. Values from 2^63
                // upward arrive negative, for example all-ones gives -1, and fail the check below;
                // the message prints 18446744073709551615.
                int value = Math.toIntExact(unsignedLong);
                if (value >= 0) {
                    return value;
                }
            } catch (ArithmeticException ignored) {}
            throw new DecryptionException("Cannot fit in a signed int: " + Long.toUnsignedString(unsignedLong));
        }

        private static class SecretStreamMessage {
            public final byte[] message;
            public final byte tag;

            private SecretStreamMessage(byte[] message, byte tag) {
                this.message = message;
                this.tag = tag;
            }
        }

    }

}
