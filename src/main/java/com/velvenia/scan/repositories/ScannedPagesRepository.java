/*
 * Stores each scan's pages as numbered JPEG files in its own folder under the application's scans
 * directory. Each registered folder is tracked with an expiry time in scans.json, so the list
 * survives restarts. A repeating task deletes expired folders and any folder not in that list.
 * addPage writes one page at a time, and getScannedPages reads them all back in page-number order
 * for PDF building.
 */
package com.velvenia.scan.repositories;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;
import com.velvenia.event.ServerTime;
import com.velvenia.logging.Log;
import com.velvenia.print.Expiration;
import com.velvenia.scan.Scan;
import com.velvenia.scan.pages.ScannedPage;
import com.velvenia.utils.ApplicationFolder;
import com.velvenia.utils.ScheduleUtils;
import com.velvenia.utils.json.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;

import okio.Buffer;

import org.apache.commons.io.FileUtils;

@Singleton
public final class ScannedPagesRepository {

    private static final String EXTENSION = "jpeg";
    private static final String SCANS_FOLDER_NAME = "scans";
    private static final String SCANS_JSON_NAME = "scans.json";

    /**
     * Loaded from scans.json at startup. It is changed only by synchronized methods, each of which
     * writes it back with persist.
     */
    private final Set<ExpiringScan> scans;
    private final ApplicationFolder applicationFolder = new ApplicationFolder();
    /**
     * Field initializers run in textual order and before the constructor body, so the directory
     * exists and scansJsonPath is set before the constructor reads the file.
     */
    private final Path scansPath = applicationFolder.createDirectory(Paths.get(SCANS_FOLDER_NAME));
    private final Path scansJsonPath = scansPath.resolve(SCANS_JSON_NAME);

    public ScannedPagesRepository() {
        this.scans = getScannedPagesFromFile(scansJsonPath);
        // Passes 1, 10 and minutes to ScheduleUtils.scheduleWithFixedDelay to run checkExpired
        // repeatedly.
        ScheduleUtils.scheduleWithFixedDelay(1, 10, TimeUnit.MINUTES, this::checkExpired);
    }

    private static Set<ExpiringScan> getScannedPagesFromFile(Path path) {
        // The synchronized wrapper makes each add or remove thread-safe. A new empty HashSet is
        // the fallback passed for when the file yields no set.
        return Collections.synchronizedSet(
                JsonUtils.readObjectOrDefault(path,
                        new TypeToken<HashSet<ExpiringScan>>() {
                        },
                        HashSet::new));
    }

    private synchronized void checkExpired() {
        // Expired entries are collected into a separate set first, so the shared set is not
        // changed while it is being streamed.
        Set<ExpiringScan> expired = scans.stream().filter(expiringScan -> expiringScan.expires.isBefore(ServerTime.now())).collect(Collectors.toSet());
        expired.forEach(expiredScan -> {
            Path path = getPath(expiredScan);
            Log.debug("Scan expired; Deleting folder %s", path);
            // deleteQuietly ignores failures, so the entry is dropped even if the folder remains.
            // Such a folder then counts as unknown and is retried by deleteUnknownFolders.
            FileUtils.deleteQuietly(path.toFile());
        });
        scans.removeAll(expired);
        persist();
        // Runs after the expired entries are removed, so only folders of live scans count as
        // known.
        deleteUnknownFolders();
    }

    private void deleteUnknownFolders() {
        Set<Path> knownPaths = scans.stream().map(this::getPath).collect(Collectors.toSet());
        try (Stream<Path> directories = Files.list(scansPath)) {
            // Only directories are checked, so scans.json itself is never deleted.
            directories
                    .filter(path -> Files.isDirectory(path) && !knownPaths.contains(path))
                    .forEach(unknownPath -> {
                                Log.debug("Deleting unknown folder in scans directory: %s", unknownPath);
                                FileUtils.deleteQuietly(unknownPath.toFile());
                            }
                    );
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path getPath(ExpiringScan page) {
        // The path is kept as a string so the entry can be stored in JSON, and it is resolved
        // again on each use.
        return applicationFolder.resolveAbsolute(Paths.get(page.pathString));
    }

    public synchronized void registerScan(Scan scan) {
        // Each registration gets a fresh expiry time and replaces an earlier entry for the same
        // folder, so the older expiry cannot delete it.
        ExpiringScan expiringScan = new ExpiringScan(getPathForScan(scan.getScanId()));
        scans.removeIf(registered -> registered.pathString.equals(expiringScan.pathString));
        scans.add(expiringScan);
        // Persisting on every registration means a restart still knows about the new folder.
        persist();
    }

    private synchronized void persist() {
        JsonUtils.persistObject(scans, scansJsonPath);
    }

    public void addPage(ScannedPage scannedPage, UUID scanId, int page) {
        try {
            // createFile fails if the file already exists, so a page number cannot be written
            // twice. For page 3, the file is 3.jpeg in the scan's folder.
            Path file = Files.createFile(getPathForPage(scanId, page));
            try (Buffer buffer = scannedPage.toBuffer(); InputStream inputStream = buffer.inputStream()) {
                FileUtils.copyToFile(inputStream, file.toFile());
            }
        } catch (IOException ioException) {
            throw new UncheckedIOException(ioException);
        }
    }

    public ScannedPagesPath getScannedPages(Scan scan) {
        Path scanPath = getPathForScan(scan.getScanId());
        SortedMap<Integer, ScannedPage> pages = new TreeMap<>();
        for (File file : getFilesWithExtension(scanPath, EXTENSION)) {
            // "12.jpeg".split on "\.jpeg$" gives "12". A file name whose base is not an integer
            // makes parseInt throw.
            pages.put(Integer.parseInt(file.getName().split("\\." + EXTENSION + "$")[0]), tryReadFile(file));
        }
        // TreeMap orders the keys numerically, so 10 comes after 9, where a text sort would put
        // "10" before "9".
        return new ScannedPagesPath(scanPath, getSortedListOfPages(pages));
    }

    private File[] getFilesWithExtension(Path dir, String extension) {
        return dir.toFile().listFiles((folder, name) -> name.endsWith("." + extension));
    }

    private List<ScannedPage> getSortedListOfPages(SortedMap<Integer, ScannedPage> pages) {
        return new ArrayList<>(pages.values());
    }

    private ScannedPage tryReadFile(File file) {
        // Reads the whole file into memory as an immutable ByteString.
        try (InputStream is = Files.newInputStream(file.toPath()); Buffer buffer = new Buffer()) {
            buffer.readFrom(is);
            return ScannedPage.from(buffer.readByteString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path getPathForPage(UUID scanId, int page) {
        return Paths.get(getPathForScan(scanId).toString(), page + "." + EXTENSION);
    }

    private Path getPathForScan(UUID scanId) {
        // Turns the relative path scans/<scanId> into the scan's folder, creating it when needed.
        return applicationFolder.createDirectory(Paths.get(SCANS_FOLDER_NAME, scanId.toString()));
    }

    /**
     * Scanned pages wrapped in a path
     */
    public final static class ScannedPagesPath {
        private final Path path;
        private final List<ScannedPage> scannedPages;

        public ScannedPagesPath(Path path, List<ScannedPage> scannedPages) {
            this.path = path;
            this.scannedPages = scannedPages;
        }

        public Path getPath() {
            return path;
        }

        public List<ScannedPage> getScannedPages() {
            return scannedPages;
        }
    }

    /**
     * equals and hashCode compare both the expiry and the path, so two entries for the same folder
     * with different expiries are separate set members. This is why registerScan removes earlier
     * entries by path.
     */
    @EqualsAndHashCode
    private static final class ExpiringScan {
        /**
         * Fixed when the entry is built, as the current server time plus Expiration.SCAN.
         */
        private final Instant expires = ServerTime.now().plus(Expiration.SCAN);
        private final String pathString;

        private ExpiringScan(Path path) {
            this.pathString = path.toString();
        }
    }
}
