/*
 * Contract for model parts that render themselves to raw PDF bytes.
 */
package com.velvenia.pdf.model;

public interface Writable {
    byte[] toBytes();
}
