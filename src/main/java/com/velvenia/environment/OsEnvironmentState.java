/*
 * Chooses the OS provider once at class load: the first of Windows and then Unix whose canProvide
 * is true. If neither fits, it throws NoEnvironmentProviderFoundException.
 */
package com.velvenia.environment;

import com.velvenia.environment.exceptions.NoEnvironmentProviderFoundException;

import java.util.List;

class OsEnvironmentState {

    private static final List<OsEnvironment> PROVIDERS = List.of(
            new Windows(),
            new Unix()
    );

    public static final OsEnvironment PROVIDER = PROVIDERS.stream()
            .filter(OsEnvironment::canProvide)
            .findFirst()
            .orElseThrow(NoEnvironmentProviderFoundException::new);

}
