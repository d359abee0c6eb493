/*
 * Loads the legacy config.json from the application folder once and hands it out as an
 * OldConfigOrException, which holds either the parsed config or the exception that stopped it.
 * Parsing tries UTF-8 first and then the platform default charset. A config without a non-blank
 * apiKey counts as a failure.
 */
package com.velvenia.modules;

import com.google.gson.JsonSyntaxException;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.velvenia.config.OldConfig;
import com.velvenia.config.OldConfigException;
import com.velvenia.config.OldConfigOrException;
import com.velvenia.logging.Log;
import com.velvenia.utils.ApplicationFolder;
import com.velvenia.utils.json.JsonKeyValuePair;
import com.velvenia.utils.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class OldConfigModule extends AbstractModule {

    @Provides
    @Singleton
    OldConfigOrException provideConfig(ApplicationFolder applicationFolder) {
        // Any exception is captured instead of thrown, so a missing or broken file does not stop
        // injection. Callers decide whether the missing config is fatal.
        try {
            Path configPath = getConfigPath(applicationFolder);
            Log.info("old_config_file", JsonKeyValuePair.kv("path", configPath));
            return OldConfigOrException.fromOldConfig(parseConfig(configPath));
        } catch (Exception e) {
            return OldConfigOrException.fromException(e);
        }
    }

    private OldConfig parseConfig(Path configPath) {
        try {
            // Access denied becomes an OldConfigException that names the path, and other I/O
            // errors are rethrown unchecked.
            return checkConfig(parseConfig(configPath, StandardCharsets.UTF_8, Charset.defaultCharset()));
        } catch (AccessDeniedException e) {
            throw new OldConfigException("Could not open: Insufficient permissions to file " + configPath);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private OldConfig parseConfig(Path configPath, Charset... charsets) throws IOException {
        // Only decoding errors and invalid JSON move on to the next charset, while other I/O
        // errors leave the loop. When the default charset is UTF-8, the same read is repeated.
        for (Charset charset : charsets) {
            try {
                String configJson = Files.readString(configPath, charset);
                OldConfig config = JsonUtils.fromJson(configJson, OldConfig.class);
                Log.debug("Successfully parsed %s using charset %s.", configPath.getFileName(), charset);
                return config;
            } catch (MalformedInputException | JsonSyntaxException e) {
                Log.debug("Could not parse %s using charset %s.", configPath.getFileName(), charset);
            }
        }
        // Reached only when every charset failed to decode or parse the file.
        throw new OldConfigException(configPath + " could not be parsed with charsets " + Arrays.toString(charsets));
    }

    private OldConfig checkConfig(OldConfig config) {
        if (StringUtils.isBlank(config.apiKey)) {
            throw new OldConfigException("Config file doesn't have a non-blank 'apiKey'.");
        }
        return config;
    }

    private Path getConfigPath(ApplicationFolder applicationFolder) {
        // The file is expected directly under the application root folder.
        return applicationFolder.getRoot().resolve("config.json");
    }

    private InputStream loadTemplate() {
        return getClass().getClassLoader().getResourceAsStream("config.template.json");
    }

}
