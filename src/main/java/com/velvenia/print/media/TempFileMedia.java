/*
 * Media backed by a file on disk. Size is read once at construction, getData reads the whole file
 * into memory, and getContents opens a stream that deletes the file when closed. After a stream
 * from getContents has been closed, later getData or getContents calls fail with
 * UncheckedIOException, because the file no longer exists.
 */
package com.velvenia.print.media;

import com.velvenia.print.models.MimeType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import okio.ByteString;

public class TempFileMedia implements MediaWithData {

    private final Path path;
    private final MimeType mimeType;
    private final long size;

    public TempFileMedia(Path path, MimeType mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        try {
            // Captured once and not re-read, so getSize reflects the file as it was at
            // construction.
            this.size = Files.size(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public ByteString getData() {
        try {
            return ByteString.of(Files.readAllBytes(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public InputStream getContents() {
        try {
            // DELETE_ON_CLOSE removes the file when the returned stream is closed.
            return new BufferedInputStream(Files.newInputStream(path, StandardOpenOption.DELETE_ON_CLOSE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public MimeType getMimeType() {
        return mimeType;
    }
}
