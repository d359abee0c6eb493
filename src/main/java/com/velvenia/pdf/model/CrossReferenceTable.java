/*
 * Builds the xref section that gives, for every registered indirect object, its byte offset in the
 * file. Offsets are found by serializing each object again in registration order, starting right
 * after the header. The document must therefore write its objects in exactly that order directly
 * after the header. byteOffset ends up at the position where this table itself starts.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

final class CrossReferenceTable implements Writable {

    private final List<XRefEntry> entries = new ArrayList<>();

    private final int byteOffset;

    public CrossReferenceTable(int headerSize, ObjectNumberSupplier objectNumbers) {
        var xrefs = objectNumbers.getReferences();

        // Entry 0 heads the free list with offset 0, generation 65535 and flag f, as the PDF
        // format requires.
        entries.add(new XRefEntry(0, 65535, XRefFlag.FREE));

        var currentByteValue = headerSize;
        for (var object : xrefs) {
            entries.add(new XRefEntry(currentByteValue, object.generationNumber(), XRefFlag.NEW));
            // Each object's length is added to find where the next one starts: a 15-byte header
            // and a 120-byte first object put the second at 135.
            currentByteValue += object.toBytes().length;
        }
        byteOffset = currentByteValue;
    }

    int numberOfObjects() {
        return entries.size();
    }

    int byteOffset() {
        return byteOffset;
    }

    @Override
    public byte[] toBytes() {
        // The single subsection starts at object 0 and counts the free entry as well.
        var format = """
                xref
                0 %d
                %s
                """;
        return WriteUtils.toBytes(String.format(format,
                numberOfObjects(),
                entries.stream().map(XRefEntry::writeEntry).collect(Collectors.joining("\n"))));
    }

    private static final class XRefEntry {

        private final int offset;
        private final int generation;
        private final XRefFlag flag;

        private XRefEntry(int offset, int generation, XRefFlag flag) {
            this.offset = offset;
            this.generation = generation;
            this.flag = flag;
        }

        String writeEntry() {
            // A fixed-width line, e.g. "0000000015 00000 n ", which with the joining newline makes
            // the 20 bytes per entry the format expects.
            return String.format("%010d %05d %c ", offset, generation, flag.flag);
        }
    }

    private enum XRefFlag {
        FREE('f'),
        NEW('n');
        private final char flag;

        XRefFlag(char flag) {
            this.flag = flag;
        }
    }
}
