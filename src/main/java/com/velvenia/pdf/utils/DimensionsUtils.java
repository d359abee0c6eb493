/*
 * Reads a JPEG's width and height from its bytes. The bytes are written to a temporary file, an
 * ImageIO JPEG reader is pointed at that file, and the size of the first image is returned. The
 * temp file is deleted when the try block closes it, the reader is disposed in a finally block,
 * and IO failures surface as UncheckedIOException.
 */
package com.velvenia.pdf.utils;

import com.velvenia.pdf.JpegImage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;

import org.tinylog.Logger;

public final class DimensionsUtils {
    private DimensionsUtils() {
    }

    public static JpegImage.Dimensions getDimensions(byte[] data) {
        // Obtained before the try so the finally block can dispose it on every path, including a
        // failed temp-file write.
        var reader = getJpegImageReader();
        try (var tempFile = new TempFile(data)) {
            return tryGetDimensions(tempFile.path, reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            reader.dispose();
        }
    }

    private static JpegImage.Dimensions tryGetDimensions(Path path, ImageReader reader) throws IOException {
        try (var stream = new FileImageInputStream(path.toFile())) {
            reader.setInput(stream);
            return new DimensionsImpl(getWidth(reader), getHeight(reader));
        }
    }

    private static int getHeight(ImageReader reader) throws IOException {
        return reader.getHeight(reader.getMinIndex());
    }

    private static int getWidth(ImageReader reader) throws IOException {
        return reader.getWidth(reader.getMinIndex());
    }

    private static ImageReader getJpegImageReader() {
        // Takes the first reader registered for the "jpeg" suffix; next throws
        // NoSuchElementException if none is registered.
        return ImageIO.getImageReadersBySuffix("jpeg").next();
    }

    private static final class TempFile implements AutoCloseable {
        private final Path path;

        private TempFile(byte[] data) throws IOException {
            // Null prefix and suffix let the platform choose the name; deleteOnExit is a fallback
            // in case close never runs.
            path = Files.createTempFile(null, null);
            var tempFile = path.toFile();
            tempFile.deleteOnExit();
            try (var outStream = new FileOutputStream(tempFile)) {
                outStream.write(data);
            }
        }

        private void tryDelete() {
            try {
                Files.delete(path);
            } catch (IOException e) {
                // A failed delete is only logged, so cleanup never hides the dimensions already
                // read or an earlier error.
                Logger.warn("Temp file {} not deleted: {}", path, e.getMessage());
            }
        }

        @Override
        public void close() {
            tryDelete();
        }
    }

    private static final class DimensionsImpl implements JpegImage.Dimensions {
        private final int width;
        private final int height;

        public DimensionsImpl(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "Dimension{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }

        @Override
        public int height() {
            return height;
        }

        @Override
        public int width() {
            return width;
        }
    }

}
