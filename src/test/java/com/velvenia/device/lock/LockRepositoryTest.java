/*
 * Exercises LockRepository over its persistence in two ways. One test checks that an external
 * lease blocks a second lease until it expires. The other checks that a lease is reloaded by a
 * fresh repository and decides which id may take the internal lock.
 */
package com.velvenia.device.lock;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvenia.device.DeviceId;
import com.velvenia.device.physical.SimplePhysicalDevice;
import com.velvenia.support.Polling;

import java.net.URI;
import java.time.Duration;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The external leases and internal locks that scanning and printing rest on.
 */
class LockRepositoryTest {
    static final SimplePhysicalDevice DEVICE = new SimplePhysicalDevice(Set.of(new DeviceId("device")),
            URI.create("ipp://127.0.0.1:1/ipp/print"), null, Optional.empty());

    @Test
    void aLeaseExpiresAndAllowsANewOne() throws Exception {
        LockRepository locks = new LockRepository(new LockPersistence());
        locks.lockExternal(DEVICE, Duration.ofMillis(300));
        // While the 300 ms lease is held, a second lease is refused even though it asks for a
        // different length.
        assertThrows(LockRepository.ExternalDeviceLockException.class, () -> locks.lockExternal(DEVICE, Duration.ofMinutes(1)));
        // Retries for up to 5 seconds until the short lease lapses, and releases each new lease at
        // once so that it does not remain persisted.
        Polling.until(Duration.ofSeconds(5), () -> {
            try {
                locks.unlockExternal(locks.lockExternal(DEVICE, Duration.ofMinutes(1)).getLockId());
                return true;
            } catch (LockRepository.ExternalDeviceLockException e) {
                return false;
            }
        });
    }

    @Test
    void aLeaseSurvivesARestartAndGuardsTheInternalLock() throws Exception {
        LockRepository locks = new LockRepository(new LockPersistence());
        var lease = locks.lockExternal(DEVICE, Duration.ofMinutes(1));

        // A fresh LockPersistence reads back what the repository stored, which shows the lease is
        // persisted under its lock id.
        assertTrue(new LockPersistence().getPersisted().stream().anyMatch(lock -> lock.getKeyId().equals(lease.getLockId())));
        // A second repository stands for a restart and loads the lease from persistence.
        LockRepository restarted = new LockRepository(new LockPersistence());
        // A random id is refused, because only the lease's id may take the internal lock.
        assertThrows(LockRepository.InternalDeviceLockException.class,
                () -> restarted.lockInternal(DEVICE, java.util.UUID.randomUUID()));
        try (var internal = restarted.lockInternal(DEVICE, lease.getLockId())) {
            // The internal lock is not reentrant: a second request with the same id fails while
            // the first is open, and the try block then closes it.
            assertThrows(LockRepository.InternalDeviceLockException.class, () -> restarted.lockInternal(DEVICE, lease.getLockId()));
        }
        restarted.unlockExternal(lease.getLockId());
        // Unlocking the lease also removes its persisted entry.
        assertTrue(new LockPersistence().getPersisted().stream().noneMatch(lock -> lock.getKeyId().equals(lease.getLockId())));
    }
}
