/*
 * Shrinks an image to fit within a maximum width and height, keeping its aspect ratio and never
 * enlarging it. apply computes one factor for both axes and builds an empty destination of the
 * scaled size with a matching pixel layout. It then draws the original into that destination
 * through an AffineTransformOp with the chosen interpolation. As a UnaryOperator it can be passed
 * wherever an image-to-image function is expected.
 */
package com.velvenia.scan.preview;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.function.UnaryOperator;

public final class ImageScaler implements UnaryOperator<BufferedImage> {

    /**
     * Maps each choice to the AffineTransformOp interpolation constant that the operator is built
     * with.
     */
    public static enum ScalingAlgorithm {

        NEAREST_NEIGHBOUR(
                AffineTransformOp.TYPE_NEAREST_NEIGHBOR),
        BILINEAR(
                AffineTransformOp.TYPE_BILINEAR),
        BICUBIC(
                AffineTransformOp.TYPE_BICUBIC);

        private final int type;

        ScalingAlgorithm(int type) {
            this.type = type;
        }

        public int type() {
            return type;
        }
    }

    /**
     * Holds the pixel bounds the result must fit within, plus the interpolation to use.
     */
    public static class ScalingOptions {
        public final int maxWidth;
        public final int maxHeight;
        public final ScalingAlgorithm scalingAlgorithm;

        public ScalingOptions(int maxWidth, int maxHeight, ScalingAlgorithm scalingAlgorithm) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.scalingAlgorithm = scalingAlgorithm;
        }
    }

    private final ScalingOptions options;

    public ImageScaler(ScalingOptions options) {
        this.options = options;
    }

    @Override
    public BufferedImage apply(BufferedImage original) {
        double scalingFactor = getScalingFactor(original);
        return scale(original, scalingFactor);
    }

    private double getScalingFactor(BufferedImage original) {
        double scaleWidth = (double) options.maxWidth / original.getWidth();
        double scaleHeight = (double) options.maxHeight / original.getHeight();
        // The smaller ratio wins so that both sides fit, and the cap of 1 leaves small images at
        // full size. For 4000 by 3000 with bounds of 800 by 800, the ratios are 0.2 and 0.267, so
        // the factor is 0.2 and the result is 800 by 600. A 600 by 400 image gets a factor of 1.
        return Math.min(1, Math.min(scaleWidth, scaleHeight));
    }

    private int scaleDimension(int dimensionSize, double scalingFactor) {
        // Rounded, but at least 1, since BufferedImage rejects a zero size.
        return Math.max(1, (int) Math.round(dimensionSize * scalingFactor));
    }

    private BufferedImage getBlankScaledImage(BufferedImage original, double scalingFactor) {
        int width = scaleDimension(original.getWidth(), scalingFactor);
        int height = scaleDimension(original.getHeight(), scalingFactor);
        // A custom type, such as a 16-bit PNG, has no type constant, so the original's colour
        // model makes the blank image.
        if (original.getType() == BufferedImage.TYPE_CUSTOM) {
            ColorModel colorModel = original.getColorModel();
            return new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(width, height), colorModel.isAlphaPremultiplied(), null);
        }
        return new BufferedImage(width, height, original.getType());
    }

    private AffineTransformOp getScalingOperator(double scalingFactor) {
        // Using the same factor on both axes keeps the aspect ratio, and scaling about the origin
        // keeps the top-left corner in place.
        AffineTransform transform = AffineTransform.getScaleInstance(scalingFactor, scalingFactor);
        return new AffineTransformOp(transform, options.scalingAlgorithm.type);
    }

    private BufferedImage scale(BufferedImage original, double scalingFactor) {
        BufferedImage scaledImage = getBlankScaledImage(original, scalingFactor);
        AffineTransformOp operator = getScalingOperator(scalingFactor);
        // filter draws into the prepared destination and returns it, so the result's size and type
        // come from getBlankScaledImage.
        return operator.filter(original, scaledImage);
    }
}
