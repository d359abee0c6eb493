/*
 * Marker subtype of FileSource whose fetched bytes are decrypted PDF content, as in
 * EncryptedPdfFileSourceImpl.
 */
package com.velvenia.print.sources;

public interface EncryptedPdfFileSource extends FileSource {
}
