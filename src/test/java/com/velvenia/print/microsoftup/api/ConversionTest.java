/*
 * Checks the companion converters between the app's media size and scaling and the Universal Print
 * enums of the same names, in both directions for media sizes.
 */
package com.velvenia.print.microsoftup.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.velvenia.print.PaperFormat;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.Scaling;

import org.junit.jupiter.api.Test;

/**
 * The Universal Print names of a job's media size and scaling.
 */
class ConversionTest {

    @Test
    void mapsMediaSizesBothWays() {
        // 215900 by 279400 microns is 8.5 by 11 inches at 25400 microns per inch, which must map
        // to LETTER.
        MediaSize letter = MediaSize.from(MediaSize.Scale.MICRONS).width(215900).height(279400).build();
        // Fully qualified names are needed because the app's MediaSize and Scaling are also
        // imported.
        assertEquals(com.velvenia.print.microsoftup.api.MediaSize.LETTER,
                com.velvenia.print.microsoftup.api.MediaSize.Companion.fromVelveniaMediaSize(letter));
        assertEquals(PaperFormat.LEDGER, com.velvenia.print.microsoftup.api.MediaSize.LEDGER.toPaperFormat());
    }

    @Test
    void sendsNoScalingForIgnore() {
        assertEquals(com.velvenia.print.microsoftup.api.Scaling.Fill,
                com.velvenia.print.microsoftup.api.Scaling.Companion.fromVelveniaScaling(Scaling.FILL));
        // IGNORE has no Universal Print value, so null is returned and no scaling is sent.
        assertNull(com.velvenia.print.microsoftup.api.Scaling.Companion.fromVelveniaScaling(Scaling.IGNORE));
    }
}
