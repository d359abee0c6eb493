/*
 * Wraps a PDF value as a numbered indirect object that is written as "n 0 obj ... endobj". The
 * number comes from registering with the shared ObjectNumberSupplier during construction. The
 * order of from calls therefore sets both the numbering and the order in which the xref table
 * expects objects to appear in the file.
 */
package com.velvenia.pdf.model;

import com.velvenia.pdf.utils.WriteUtils;

public class IndirectFactory {

    public static <T extends PdfObject> IndirectObject<T> from(T t, ObjectNumberSupplier objectNumbers) {
        return new IndirectObjectImpl<>(t, objectNumbers);
    }

    private static final class IndirectObjectImpl<T extends PdfObject> implements IndirectObject<T> {

        private final T object;
        private final int generationNumber;
        private final int objectNumber;

        public IndirectObjectImpl(T object, ObjectNumberSupplier objectNumbers) {
            generationNumber = 0;
            this.object = object;
            // Registering assigns the next sequential number, counting from 1.
            objectNumber = objectNumbers.register(this);
        }

        @Override
        public int generationNumber() {
            return generationNumber;
        }

        @Override
        public T object() {
            return object;
        }

        @Override
        public int objectNumber() {
            return objectNumber;
        }

        @Override
        public byte[] toBytes() {
            // Generation is written as a literal 0, which matches generationNumber.
            return WriteUtils.toBytes(objectNumber + " 0 obj\n" + WriteUtils.asString(object()) + "\nendobj\n");
        }
    }
}
