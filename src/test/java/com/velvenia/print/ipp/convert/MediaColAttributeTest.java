/*
 * Builds a MediaColAttribute for an A4 size with given margins and a printer known only by its
 * make-and-model, then reads the resulting MediaCol to check the size in hundredths of a
 * millimetre, the top margin and the media source.
 */
package com.velvenia.print.ipp.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hp.jipp.model.MediaCol;
import com.velvenia.print.models.Margins;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

import org.junit.jupiter.api.Test;

/**
 * The media-col sent with a job: size in hundredths of a millimetre, margins and source.
 */
class MediaColAttributeTest {
    /**
     * Given in microns, so the MediaCol dimensions are these divided by ten: 210000 becomes 21000
     * and 297000 becomes 29700.
     */
    static final MediaSize A4 = MediaSize.from(MediaSize.Scale.MICRONS).width(210000).height(297000).build();

    static MediaCol mediaCol(Margins margins, String makeAndModel) {
        // Make-and-model is the only capability set, so any difference in the media source between
        // calls comes from that string alone.
        return new MediaColAttribute(A4, margins, new PrinterCapabilitiesBuilder().withMakeAndModel(makeAndModel).build())
                .getAttribute().getValue();
    }

    @Test
    void sendsTheSizeAndZeroMarginsOnlyWhenBorderless() {
        MediaCol borderless = mediaCol(Margins.BORDERLESS, "Velvenia Test Printer");
        assertEquals(21000, borderless.getMediaSize().getXDimension());
        assertEquals(29700, borderless.getMediaSize().getYDimension());
        assertEquals(0, borderless.getMediaTopMargin());
        // With standard margins the top margin is left unset rather than sent as a number.
        assertNull(mediaCol(Margins.STANDARD, "Velvenia Test Printer").getMediaTopMargin());
    }

    @Test
    void asksHpPrintersForTheAutomaticSource() {
        // "HP LaserJet" gets the source keyword "auto", while the test printer's name gets no
        // media-source member at all.
        assertEquals("auto", mediaCol(Margins.STANDARD, "HP LaserJet").getMediaSource().getValue());
        assertNull(mediaCol(Margins.STANDARD, "Velvenia Test Printer").getMediaSource());
    }
}
