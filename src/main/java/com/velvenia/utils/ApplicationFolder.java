/*
 * Anchors application paths under one root directory, which is created at construction so later
 * calls can assume it exists. Relative paths are resolved against the root and subdirectories are
 * created on demand, with IO failures wrapped in ApplicationFolderException.
 */
package com.velvenia.utils;

import com.google.inject.Singleton;
import com.velvenia.environment.Environment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@Singleton
public class ApplicationFolder {

    private final Path rootPath;

    public ApplicationFolder() {
        this(Environment.APPLICATION_DIRECTORY);
    }

    public ApplicationFolder(Path rootPath) {
        this.rootPath = rootPath;
        createRootDirectory();
    }

    /**
     * Creates missing parents as well, succeeds if the directory already exists, and returns the
     * resolved path.
     */
    public Path createDirectory(Path path) {
        var absolutePath = resolveAbsolute(path);
        try {
            Files.createDirectories(absolutePath);
            return absolutePath;
        } catch (IOException e) {
            throw new ApplicationFolderException(e);
        }
    }

    public Path getRoot() {
        return this.rootPath;
    }

    public Path resolveAbsolute(Path path) {
        return rootPath.resolve(path);
    }

    private void createRootDirectory() {
        try {
            Files.createDirectories(rootPath);
        } catch (IOException e) {
            throw new ApplicationFolderException(e);
        }
    }
}
