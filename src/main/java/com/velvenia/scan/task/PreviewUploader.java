/*
 * Turns a scanned page into a smaller JPEG preview and uploads it. The page bytes are decoded into
 * a BufferedImage, and ImageScaler scales them to the fixed preview size with nearest-neighbour
 * sampling. They are then encoded again as JPEG into an okio buffer and sent through
 * JpegPutUploader to a URL under the preview base URI, keyed by preview id and page number. I/O
 * failures while decoding or encoding surface as UncheckedIOException.
 */
package com.velvenia.scan.task;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.environment.Environment;
import com.velvenia.logging.Log;
import com.velvenia.scan.JpegPutUploader;
import com.velvenia.scan.pages.ScannedPage;
import com.velvenia.scan.preview.ImageScaler;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.imageio.ImageIO;

import okio.Buffer;
import okio.ByteString;

@Singleton
public class PreviewUploader {

    /**
     * Preview target size in pixels, handed to ImageScaler as width and height.
     */
    private static final int PREVIEW_WIDTH = 420;
    private static final int PREVIEW_HEIGHT = 594;
    private static final ImageScaler.ScalingAlgorithm PREVIEW_ALGORITHM = ImageScaler.ScalingAlgorithm.NEAREST_NEIGHBOUR;

    private final JpegPutUploader uploader;

    @Inject
    public PreviewUploader(JpegPutUploader uploader) {
        this.uploader = uploader;
    }

    public void uploadPreview(UUID previewId, ScannedPage scannedPage, int pageNumber) {
        Log.info("uploading_scanned_preview", JsonKeyValuePair.kv("previewId", previewId), JsonKeyValuePair.kv("pageNumber", pageNumber));
        ImageScaler scaler = new ImageScaler(new ImageScaler.ScalingOptions(PREVIEW_WIDTH, PREVIEW_HEIGHT, PREVIEW_ALGORITHM));
        ByteString resized = tryGetByteString(scaler.apply(toBufferedImage(scannedPage)));

        URL url = getUrl(previewId, pageNumber);
        uploader.upload(url, resized);
    }

    private BufferedImage toBufferedImage(ScannedPage scannedPage) {
        // Both the buffer holding the page bytes and the stream over it are closed once decoding
        // finishes.
        try (Buffer buffer = scannedPage.toBuffer();
                InputStream inputStream = buffer.inputStream()) {
            return ImageIO.read(inputStream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ByteString tryGetByteString(BufferedImage image) {
        try (Buffer buffer = new Buffer()) {
            // The encoded JPEG is written into the buffer's stream and then read back out whole as
            // an immutable ByteString.
            ImageIO.write(image, "jpeg", buffer.outputStream());
            return buffer.readByteString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private URL getUrl(UUID previewId, int pageNumber) {
        try {
            // Unlike page uploads, the path has no "/files" segment, e.g.
            // "<PREVIEW_URI>/<previewId>/pages/2".
            return new URL(String.format("%s/%s/pages/%d", Environment.PREVIEW_URI, previewId, pageNumber));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
