/*
 * Keeps an on-disk taskqueues folder in step with the bundled message broker version. At class
 * load, VERSION is built from the broker's version property plus a local format number, and any
 * failure there fails class initialization. pruneTaskqueuesIfWrongVersion compares VERSION with
 * the single line stored in the folder's version file. If that file is missing, holds other than
 * one line or holds another value, the folder's contents are deleted and the file is rewritten
 * with the current VERSION. IO failures surface as UncheckedIOException.
 */
package com.velvenia.taskqueue;

import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

final class VersionUtil {

    /**
     * Appended after the broker version, so changing this number alone changes VERSION and forces
     * a prune of stored queues on the next check.
     */
    private static final int CONNECTOR_TASKQUEUE_FORMAT_VERSION = 0;
    private static final String VERSION = getVersion();
    private static final String VERSION_FILE = "/version";

    static void pruneTaskqueuesIfWrongVersion(Path taskqueuesPath) {
        var versionMatches = optionalPath(getVersionFilePath(taskqueuesPath))
                .map(VersionUtil::isCorrectActivemqVersion)
                .orElseGet(VersionUtil::noVersionFile);

        // The folder is cleaned before the file is written, because cleaning would otherwise
        // delete the fresh version file.
        if (!versionMatches) {
            pruneTaskqueues(taskqueuesPath);
            writeVersionFile(taskqueuesPath);
        }
    }

    private static String getVersion() {
        return getBrokerVersion() + "-" + CONNECTOR_TASKQUEUE_FORMAT_VERSION;
    }

    private static boolean noVersionFile() {
        Log.info("taskqueue_no_version_file");
        return false;
    }

    private static Optional<Path> optionalPath(Path path) {
        return path.toFile().exists() ? Optional.of(path) : Optional.empty();
    }

    private static void writeVersionFile(Path taskqueuesPath) {
        Log.debug("Writing version file with version '%s'", VERSION);
        tryWriteVersionFile(taskqueuesPath);
    }

    private static void tryWriteVersionFile(Path taskqueuesPath) {
        try {
            Files.writeString(getVersionFilePath(taskqueuesPath), VERSION);
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    private static Path getVersionFilePath(Path taskqueuesPath) {
        return Paths.get(taskqueuesPath.toString(), VERSION_FILE);
    }

    /**
     * tryWriteVersionFile writes VERSION with no trailing newline, which readAllLines returns as
     * exactly one line. An empty file gives zero lines and counts as malformed.
     */
    private static boolean isCorrectActivemqVersion(Path activeMqVersionFile) {
        List<String> lines = tryReadVersionFile(activeMqVersionFile);
        if (lines.size() != 1) {
            Log.warn("tasqueue_version_file_malformed", JsonKeyValuePair.kvStrings("fileLines", lines));
            return false;
        }

        var currentVersion = lines.get(0);
        if (!currentVersion.equals(VERSION)) {
            Log.info("taskqueue_version_file_mismatch", JsonKeyValuePair.kv("currentVersion", currentVersion), JsonKeyValuePair.kv("requiredVersion", VERSION));
            return false;
        }
        return true;
    }

    /**
     * Removes the folder's contents but keeps the folder itself, so the version file can be
     * written into it afterwards.
     */
    private static void pruneTaskqueues(Path taskqueuesPath) {
        Log.info("deleting_taskqueues_folder");
        tryCleanDirectory(taskqueuesPath);
    }

    private static List<String> tryReadVersionFile(Path activemqVersionFile) {
        try {
            return Files.readAllLines(activemqVersionFile);
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    private static void tryCleanDirectory(Path taskqueuesPath) {
        try {
            FileUtils.cleanDirectory(taskqueuesPath.toFile());
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    private static String getBrokerVersion() {
        var is = VersionUtil.class.getClassLoader().getResourceAsStream("META-INF/maven/org.apache.activemq/activemq-broker/pom.properties");
        return loadVersion(is);
    }

    /**
     * The resource must contain a version property; without it, a NullPointerException with the
     * given message ends class initialization.
     */
    private static String loadVersion(InputStream is) {
        final Properties properties = new Properties();
        try (is) {
            properties.load(is);
            return Objects.requireNonNull(properties.getProperty("version"), "Could not find ActiveMQ version");
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
