/*
 * Reads a JPEG through LLJTran so the program can report its size and write a rotated copy into an
 * in-memory okio Buffer. The constructor reads the image before any other method runs, so
 * getWidth, getHeight and getRotatedImage all work on that one loaded image. getRotatedImage maps
 * an ImageRotation to LLJTran's matching transform constant and writes the result out.
 */
package com.velvenia.image;

import java.io.IOException;
import java.io.InputStream;

import mediautil.image.jpeg.LLJTran;
import mediautil.image.jpeg.LLJTranException;

import okio.Buffer;

public class JpegImage {
    private final LLJTran lljt;

    public JpegImage(InputStream image) throws LLJTranException {
        this.lljt = new LLJTran(image);
        this.lljt.read(true);
    }

    /**
     * Maps each rotation to the LLJTran constant with the same angle, with ROTATE_0 becoming NONE.
     */
    private static int toLLJTranTransform(ImageRotation rotation) {
        switch (rotation) {
            case ROTATE_0:
                return LLJTran.NONE;
            case ROTATE_90:
                return LLJTran.ROT_90;
            case ROTATE_180:
                return LLJTran.ROT_180;
            case ROTATE_270:
                return LLJTran.ROT_270;
            default:
                throw new IllegalArgumentException("Unknown rotation: " + rotation);
        }
    }

    public int getWidth() {
        return lljt.getWidth();
    }

    public int getHeight() {
        return lljt.getHeight();
    }

    public Buffer getRotatedImage(ImageRotation rotation) throws IOException {
        final int lljTranTransform = toLLJTranTransform(rotation);

        // Each call writes into a fresh Buffer that the caller owns, so repeated calls with
        // different rotations do not share output.
        Buffer buffer = new Buffer();

        // LLJTran transform options
        lljt.transform(
                buffer.outputStream(),
                lljTranTransform,
                4
        );

        return buffer;
    }
}
