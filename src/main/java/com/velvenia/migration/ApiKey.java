/*
 * Resolves the connector's API key once per injector, preferring Environment.API_KEY and otherwise
 * reading the old config file, which must be usable or construction fails with a shutdown message.
 */
package com.velvenia.migration;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.config.OldConfig;
import com.velvenia.config.OldConfigOrException;
import com.velvenia.environment.Environment;
import com.velvenia.logging.Log;

@Singleton
public class ApiKey {

    private final String apiKey;

    @Inject
    public ApiKey(OldConfigOrException oldConfigOrException) {
        // The fallback runs only when Environment.API_KEY holds no value.
        apiKey = Environment.API_KEY.orElseGet(() -> {
            Log.warn("using_old_config");
            OldConfig oldConfig = oldConfigOrException.getOldConfigOrThrow(
                "No api key found in either permanent storage or old config.json. Shutting down."
            );
            return oldConfig.apiKey;
        });
    }

    public String getApiKey() {
        return apiKey;
    }

}
