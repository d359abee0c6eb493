/*
 * Turns strings and Writable parts into UTF-8 bytes and joins byte arrays in order. Every concat
 * overload funnels into the List version, which copies each array into one ByteArrayOutputStream.
 */
package com.velvenia.pdf.utils;

import com.velvenia.pdf.model.Writable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class WriteUtils {
    private WriteUtils() {
    }

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    public static byte[] toBytes(String s) {
        return s.getBytes(CHARSET);
    }

    public static String asString(Writable object) {
        return new String(object.toBytes(), CHARSET);
    }

    public static byte[] concat(List<byte[]> bytes) {
        // ByteArrayOutputStream does no real IO, but write(byte[]) declares IOException, so the
        // catch rethrows it as unchecked.
        try (var outputStream = new ByteArrayOutputStream()) {
            for (var array : bytes) {
                outputStream.write(array);
            }
            return outputStream.toByteArray();
        } catch (IOException ioException) {
            throw new UncheckedIOException(ioException);
        }
    }

    public static byte[] concat(byte[]... arrays) {
        return concat(Arrays.stream(arrays).collect(Collectors.toList()));
    }

    /**
     * The raw prefix comes first, followed by each writable's bytes; for example, a header plus
     * two writables joins three arrays in that order.
     */
    public static byte[] concat(byte[] bytes, Writable... writables) {
        var res = new ArrayList<byte[]>();
        res.add(bytes);
        Arrays.stream(writables).map(Writable::toBytes).forEach(res::add);
        return concat(res);
    }

    public static byte[] concat(Writable... writables) {
        return concat(Arrays.stream(writables).map(Writable::toBytes).collect(Collectors.toList()));
    }
}
