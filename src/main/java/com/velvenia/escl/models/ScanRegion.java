/*
 * Describes one rectangle of a scan request by size and offsets in three-hundredths of an inch.
 * The Builder collects plain ints and build() copies them into a new region, swapping the axes for
 * any orientation other than PORTRAIT.
 */
package com.velvenia.escl.models;

import com.velvenia.scanner.ScanSettings.Orientation;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

public class ScanRegion {
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public String ContentRegionUnits = "escl:ThreeHundredthsOfInches";

    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public Integer Height;
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public Integer Width;
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public Integer XOffset = 0;
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public Integer YOffset = 0;

    /**
     * JAXB needs this no-argument constructor to create instances.
     */
    public ScanRegion() {
    }

    public static class Builder {
        public int width;
        public int height;
        /**
         * Offsets default to 0; width and height are ints too, so if never set they build as 0
         * rather than null.
         */
        public int xOffset = 0;
        public int yOffset = 0;

        private Orientation orientation = Orientation.PORTRAIT;

        public Builder() {
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder setOrientation(
                final Orientation orientation)
        {
            // Rejects null with NullPointerException, so build never sees a null orientation.
            this.orientation = Objects.requireNonNull(orientation);
            return this;
        }

        public ScanRegion build() {
            final ScanRegion scanRegion = new ScanRegion();

            // Any other orientation swaps the axes: width 2550, height 3300, xOffset 10, yOffset
            // 20 builds Height 2550, Width 3300, XOffset 20, YOffset 10.
            if (orientation == com.velvenia.scanner.ScanSettings.Orientation.PORTRAIT)
            {
                scanRegion.Height = height;
                scanRegion.Width = width;
                scanRegion.XOffset = xOffset;
                scanRegion.YOffset = yOffset;
            }
            else
            {
                // Swap height and width
                scanRegion.Height = width;
                scanRegion.Width = height;
                // Swap offsets
                scanRegion.XOffset = yOffset;
                scanRegion.YOffset = xOffset;
            }

            return scanRegion;
        }
    }
}
