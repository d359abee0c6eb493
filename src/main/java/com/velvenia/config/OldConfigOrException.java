package com.velvenia.config;

import com.google.inject.Singleton;
import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.util.Optional;

/**
 * Holds either the old config or the exception raised while reading it, so a
 * failure to read the old config file can be passed on through dependency injection.
 */
@Singleton
public class OldConfigOrException {
    /**
     * Exactly one of oldConfig and exception is set, depending on which factory built the
     * instance.
     */
    private final OldConfig oldConfig;
    private final Exception exception;

    private OldConfigOrException(OldConfig oldConfig, Exception exception) {
        this.oldConfig = oldConfig;
        this.exception = exception;
    }

    public static OldConfigOrException fromOldConfig(final OldConfig oldConfig) {
        return new OldConfigOrException(oldConfig, null);
    }

    public static OldConfigOrException fromException(final Exception exception) {
        return new OldConfigOrException(null, exception);
    }

    /**
     * Returns the old config, or logs the stored exception and throws a RuntimeException wrapping
     * it. A config built from a null value also takes the throwing path.
     */
    public OldConfig getOldConfigOrThrow(final String message) {
        return Optional.ofNullable(oldConfig).orElseThrow(() -> {
            Log.error(exception, "old_config_exception", JsonKeyValuePair.kv("message", message));
            throw new RuntimeException(message + " Config exception", exception);
        });
    }
}
