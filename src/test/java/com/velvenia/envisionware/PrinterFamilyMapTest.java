/*
 * Checks that PrinterFamilyMap stores a value under a four-part key of device, paper format,
 * colour and duplex, and that get returns it only when all four parts match.
 */
package com.velvenia.envisionware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvenia.device.DeviceId;
import com.velvenia.print.PaperFormat;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;

import java.util.HashMap;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Choosing the JQE printer family of a document by device, paper format, colour and duplex.
 */
class PrinterFamilyMapTest {

    @Test
    void choosesByEveryKeyAndFindsNothingForAMissingOne() {
        DeviceId device = new DeviceId("jqe");
        // The map is built over a plain HashMap passed in.
        PrinterFamilyMap<String> families = new PrinterFamilyMap<>(new HashMap<>());
        families.put(device, PaperFormat.A4, Color.STANDARD_MONOCHROME, Duplex.DUPLEX_NONE, "BW A4");
        families.put(device, PaperFormat.A4, Color.STANDARD_MONOCHROME, Duplex.DUPLEX_LONG_EDGE, "BW A4 duplex");
        families.put(device, PaperFormat.A4, Color.STANDARD_COLOR, Duplex.DUPLEX_NONE, "Colour A4");

        assertEquals(Optional.of("BW A4 duplex"), families.get(device, PaperFormat.A4, Color.STANDARD_MONOCHROME, Duplex.DUPLEX_LONG_EDGE));
        assertEquals(Optional.of("Colour A4"), families.get(device, PaperFormat.A4, Color.STANDARD_COLOR, Duplex.DUPLEX_NONE));
        // Colour with long-edge duplex was never stored, so get finds nothing even though A4
        // colour and A4 monochrome duplex both exist; it does not fall back to a near key.
        assertTrue(families.get(device, PaperFormat.A4, Color.STANDARD_COLOR, Duplex.DUPLEX_LONG_EDGE).isEmpty());
        // No A3 entry was stored, so a paper format mismatch alone gives an empty result.
        assertTrue(families.get(device, PaperFormat.A3, Color.STANDARD_MONOCHROME, Duplex.DUPLEX_NONE).isEmpty());
        // An unknown device finds nothing, even for a combination that is stored for the jqe
        // device.
        assertTrue(families.get(new DeviceId("other"), PaperFormat.A4, Color.STANDARD_COLOR, Duplex.DUPLEX_NONE).isEmpty());
    }
}
