package com.velvenia.print.envisionwarejqe;

import com.velvenia.envisionwarejqe.ColorMode;
import com.velvenia.envisionwarejqe.DuplexMode;
import com.velvenia.print.PaperFormat;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.MediaSize.Scale;

import java.util.Optional;

import static com.velvenia.print.models.MediaSize.Scale.MICRONS;

/**
 * Converts related JQE and Velvenia Print data types.
 */
public final class Converter {

    /**
     * Max difference in microns from the canonical paper format size to still be considered the "same size".
     */
    public static final int MAX_MICRONS_DIFF = 1000;

    private Converter() {}

    /**
     * Convert to {@link PaperFormat} from JQE format.
     *
     * @param widthInDeciMilliMetres JQE width.
     * @param heightInDeciMilliMetres JQE height.
     * @return Equivalent nearest known paper format, or empty if none found.
     */
    public static Optional<PaperFormat> convertToPaperFormat(int widthInDeciMilliMetres, int heightInDeciMilliMetres) {
        // The JQE reports sizes in tenths of a millimetre, so an A4 width of 2100 becomes 210000
        // microns after conversion below.
        var mediaSize = MediaSize.from(Scale.DECI_MILLI_METRES)
            .width(widthInDeciMilliMetres)
            .height(heightInDeciMilliMetres)
            .build();
        return convertToPaperFormat(mediaSize);
    }

    /**
     * Convert to {@link PaperFormat} from JQE format.
     *
     * @param mediaSize Media size.
     * @return Equivalent nearest known paper format, or empty if none found.
     */
    public static Optional<PaperFormat> convertToPaperFormat(MediaSize mediaSize) {
        int width = mediaSize.getWidth(MICRONS);
        int height = mediaSize.getHeight(MICRONS);

        // Sort dimensions such that larger value is 'height'. This is done in order to automatically account for
        // portrait vs landscape modes of the same paper size.
        if (width > height) {
            int dim1 = width;
            int dim2 = height;
            width = dim2;
            height = dim1;
        }

        // The first format whose sorted width and height both fall within the margin wins, so the
        // order of PaperFormat values decides between overlapping candidates.
        for (var paperFormat : PaperFormat.values()) {
            var formatSize = paperFormat.toMediaSize();
            // Both sides must match independently; a 1 mm tolerance on each absorbs rounding
            // between metric and imperial definitions of the same format.
            if (isWithinMargin(formatSize.getWidth(MICRONS), width, MAX_MICRONS_DIFF)
                && isWithinMargin(formatSize.getHeight(MICRONS), height, MAX_MICRONS_DIFF)) {

                return Optional.of(paperFormat);
            }
        }

        return Optional.empty();
    }

    /**
     * Check whether the {@code value} is within a given {@code margin} of a {@code target}.
     */
    private static boolean isWithinMargin(int value, int target, int margin) {
        // Inclusive on both ends: with target 210000 and margin 1000, values 209000 through 211000
        // match.
        return ((target - margin) <= value && value <= (target + margin));
    }

    /**
     * Convert to {@link Color} from JQE format.
     *
     * @param colorMode JQE color mode.
     * @return Equivalent color.
     */
    public static Color convertToColor(ColorMode colorMode) {
        // The switch is exhaustive over ColorMode, so adding a constant there fails compilation
        // here until it is mapped.
        return switch (colorMode) {
            case Color -> Color.STANDARD_COLOR;
            case BlackAndWhite -> Color.STANDARD_MONOCHROME;
        };
    }

    /**
     * Convert to {@link Duplex} from JQE format.
     *
     * @param duplexMode JQE duplex mode.
     * @return Equivalent duplex mode.
     */
    public static Duplex convertToDuplex(DuplexMode duplexMode) {
        // Exhaustive over DuplexMode; a new constant must be mapped before this compiles.
        return switch (duplexMode) {
            case None -> Duplex.DUPLEX_NONE;
            case LongEdge -> Duplex.DUPLEX_LONG_EDGE;
            case ShortEdge -> Duplex.DUPLEX_SHORT_EDGE;
        };
    }
}
