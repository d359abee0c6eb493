package com.velvenia.print.envisionwarejqe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvenia.print.PaperFormat;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The paper format of a discovered JQE family, from its size in tenths of a millimetre.
 */
class ConverterTest {

    @Test
    void findsTheFormatWithinAMillimetreInEitherOrientation() {
        assertEquals(Optional.of(PaperFormat.A4), Converter.convertToPaperFormat(2100, 2970));
        assertEquals(Optional.of(PaperFormat.A4), Converter.convertToPaperFormat(2975, 2105));
        assertEquals(Optional.of(PaperFormat.LETTER), Converter.convertToPaperFormat(2159, 2794));
        // 2115 is 1.5 mm wider than A4's 2100, which is outside the one-millimetre tolerance, so
        // no format matches.
        assertTrue(Converter.convertToPaperFormat(2115, 2970).isEmpty());
    }
}
