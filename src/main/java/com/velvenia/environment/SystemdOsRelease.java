/*
 * Reads /etc/os-release as dotenv-style KEY=value lines and keeps only ID and VERSION_ID, for
 * reporting OS details.
 */
package com.velvenia.environment;

import io.github.cdimascio.dotenv.DotenvEntry;
import io.github.cdimascio.dotenv.internal.DotenvParser;
import io.github.cdimascio.dotenv.internal.DotenvReader;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SystemdOsRelease {

    private static final Set<String> RELEVANT_KEYS = Set.of("ID", "VERSION_ID");

    public static Map<String, String> getOsReleaseInfo() {
        return parseFile(Path.of("/etc/os-release"));
    }

    static Map<String, String> parseFile(Path path) {
        // Making the path absolute ensures getParent is not null when a bare file name is passed.
        path = path.toAbsolutePath();
        DotenvParser reader = new DotenvParser(new DotenvReader(path.getParent().toString(), path.getFileName().toString()), true, true);
        return reader.parse().stream()
                .filter((entry) -> RELEVANT_KEYS.contains(entry.getKey()))
                .collect(Collectors.toMap(DotenvEntry::getKey, DotenvEntry::getValue));
    }
}
