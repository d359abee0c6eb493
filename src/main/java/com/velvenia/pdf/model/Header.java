package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

/**
 * File header; its length is the offset of the first object in the xref table.
 */
final class Header implements Writable {

    @Override
    public byte[] toBytes() {
        // comment line with high-bit bytes so readers treat the file as binary
        var BINARY_DATA = new byte[]{'%', (byte) 0xF6, (byte) 0xE4, (byte) 0xFC, (byte) 0xDF};
        return WriteUtils.concat(WriteUtils.toBytes("%PDF-1.3\n"), BINARY_DATA, new byte[]{'\n'});
    }
}
