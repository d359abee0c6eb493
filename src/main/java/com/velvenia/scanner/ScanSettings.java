package com.velvenia.scanner;

import lombok.Builder;
import lombok.Value;

/**
 * Every field has a default, so the builder yields a flatbed, colour JPEG scan of A4 portrait at
 * 300 dpi when nothing is set.
 */
@Value
@Builder
public class ScanSettings {

    /**
     * The input source where the mechanical part is located.
     */
    @Builder.Default
    public InputSource inputSource = InputSource.FLATBED;

    /**
     * Color mode to use.
     */
    @Builder.Default
    public ColorMode colorMode = ColorMode.Color;

    /**
     * File format for the scans
     */
    @Builder.Default
    public FileFormat fileFormat = FileFormat.JPEG;

    /**
     * Resolution to scan at
     */
    @Builder.Default
    public Resolution resolution = Resolution.of(300);

    /**
     * Paper format for the respective scans.
     */
    @Builder.Default
    public PaperFormat paperFormat = PaperFormat.A4;

    /**
     * Orientation to apply
     * <p>
     * TODO: Support all the different orientation options
     */
    @Builder.Default
    public Orientation orientation = Orientation.PORTRAIT;

    /**
     * Only these two orientations are offered.
     */
    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }
}
