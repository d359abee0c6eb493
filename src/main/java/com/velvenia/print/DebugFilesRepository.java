/*
 * Saves per-document debug files under a "debug-files" folder in the application folder, but only
 * when the environment variable is set at class load. Otherwise construction and saving do
 * nothing.
 */
package com.velvenia.print;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.utils.ApplicationFolder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import okio.ByteString;

@Singleton
public class DebugFilesRepository {
    public static final boolean ENABLED = System.getenv("VELVENIA_CONNECTOR_SAVE_DEBUG_FILES") != null;
    private final Path dirPath;

    @Inject
    public DebugFilesRepository(ApplicationFolder appFolder) {
        if (!ENABLED) {
            dirPath = null;
            return;
        }
        dirPath = appFolder.createDirectory(Path.of("debug-files"));
    }

    public void saveFile(UUID documentId, String name, ByteString file) {
        if (!ENABLED) {
            return;
        }

        try {
            // Each document gets its own subfolder named by its id; Files.write overwrites a file
            // with the same name.
            var dir = dirPath.resolve(documentId.toString());
            Files.createDirectories(dir);
            Files.write(dir.resolve(name), file.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
