/*
 * LockRepository passes its full set of external leases to persist after each change and reads
 * them back through getPersisted when it is constructed.
 */
package com.velvenia.device.lock;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;
import com.velvenia.utils.ApplicationFolder;
import com.velvenia.utils.json.JsonUtils;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.Value;

/**
 * Stores external device locks as JSON in the application folder so they can
 * be restored after a restart. PersistedLock is the JSON representation of a
 * single lock.
 */
@Singleton
public final class LockPersistence {

    private static final String LOCKS_JSON_NAME = "locks.json";
    private static final String LOCKS_DIRECTORY_NAME = "locks";

    private final Path locksPath;

    /**
     * Creates the locks directory inside the application folder before resolving the absolute path
     * of locks.json in it.
     */
    public LockPersistence() {
        ApplicationFolder applicationFolder = new ApplicationFolder();
        Path locksDirectory = Path.of(LOCKS_DIRECTORY_NAME);
        applicationFolder.createDirectory(locksDirectory);
        this.locksPath = applicationFolder
            .resolveAbsolute(locksDirectory)
            .resolve(LOCKS_JSON_NAME);
    }

    public void persist(Collection<PersistedLock> locks) {
        JsonUtils.persistObject(locks, locksPath);
    }

    /**
     * The supplier makes the fallback an empty mutable list, so callers iterate without a null
     * check.
     */
    public Collection<PersistedLock> getPersisted() {
        return JsonUtils.readObjectOrDefault(
                locksPath,
                new TypeToken<List<PersistedLock>>() {},
                () -> new ArrayList<PersistedLock>());
    }

    @Value public static class PersistedLock {
        UUID keyId;
        URI deviceUri;
    }

}
