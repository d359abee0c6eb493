/*
 * Tracks two kinds of per-printer locks and keeps them from overlapping. External locks are timed
 * leases identified by a random UUID. Each lease is stored in two maps, by printer URI and by id,
 * has a scheduled expiry task, and the set of leases is written to LockPersistence after every
 * change. Internal locks are in-memory objects released by close. Public methods and the expiry
 * callback are synchronized on the repository, so after construction the maps change only under
 * that monitor.
 */
package com.velvenia.device.lock;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.device.physical.PhysicalDevice;
import com.velvenia.event.ServerTime;
import com.velvenia.print.Expiration;
import com.velvenia.utils.OptionalUtils;
import com.velvenia.utils.ScheduleUtils;

import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Value;
import lombok.With;
import lombok.experimental.StandardException;

@Singleton
public class LockRepository {

    /**
     * Both external maps hold the same lock objects; every add and remove updates them together.
     */
    private final Map<URI, ExternalDeviceLock> externalDeviceLocks;
    private final Map<UUID, ExternalDeviceLock> externalDeviceLocksById;
    /**
     * One scheduled expiry task per lease id; replacing or removing a lease cancels its old task.
     */
    private final Map<UUID, ScheduledFuture<?>> expirationFutures;
    private final Map<URI, InternalDeviceLock> internalDeviceLocks;
    /**
     * Ids are added for every lease, including ones restored from disk, and nothing shown removes
     * them, so an id stays here after unlock or expiry.
     */
    private final Set<UUID> externalLocksIssued;
    private final LockPersistence lockPersistence;

    @Inject
    public LockRepository(LockPersistence lockPersistence) {
        this.externalDeviceLocks = new HashMap<>();
        this.externalDeviceLocksById = new HashMap<>();
        this.expirationFutures = new HashMap<>();
        this.internalDeviceLocks = new HashMap<>();
        this.externalLocksIssued = new HashSet<>();
        this.lockPersistence = lockPersistence;
        initLocks();
    }

    private void initLocks() {
        lockPersistence.getPersisted().forEach(persistedLock -> {
            // The stored expiration is not kept: each restored lease gets a fresh RESTART_LOCK
            // window from now and keeps its old UUID, so renewals using that UUID still find it.
            // Nothing is written back, since the data was just read.
            updateExternalLockWithoutPersisting(new ExternalDeviceLock(
                persistedLock.getDeviceUri(),
                persistedLock.getKeyId(),
                ServerTime.now().plus(Expiration.RESTART_LOCK)));
        });
    }

    private void persistLocks() {
        // Writes every current lease, not only the changed one, as lock id plus printer URI;
        // expirations are not stored.
        List<ExternalDeviceLock> deviceLocks = new ArrayList<>(externalDeviceLocks.values());
        lockPersistence.persist(deviceLocks.stream()
            .map(lock -> {
                return new LockPersistence.PersistedLock(lock.lockId, lock.printerUri);
            })
            .collect(Collectors.toList()));
    }

    public boolean isIssuedByConnector(UUID lockId) {
        return externalLocksIssued.contains(lockId);
    }

    private Optional<ExternalDeviceLock> getExternalLock(PhysicalDevice device) {
        return Optional.ofNullable(externalDeviceLocks.get(device.getPrinterUri()));
    }

    private Optional<ExternalDeviceLock> getExternalLock(UUID lockId) {
        return Optional.ofNullable(externalDeviceLocksById.get(lockId));
    }

    private Optional<InternalDeviceLock> getInternalLock(PhysicalDevice device) {
        return Optional.ofNullable(internalDeviceLocks.get(device.getPrinterUri()));
    }

    private void cancelFuture(ScheduledFuture<?> future) {
        // A null future means no task was scheduled; cancel(false) does not interrupt a callback
        // that is already running.
        if (future != null)
            future.cancel(false);
    }

    private void updateExternalLockWithoutPersisting(ExternalDeviceLock lock) {
        externalDeviceLocks.put(lock.printerUri, lock);
        externalDeviceLocksById.put(lock.lockId, lock);
        externalLocksIssued.add(lock.lockId);
        Duration timeToExpiry = ServerTime.until(lock.expiration);
        ScheduledFuture<?> expirationFuture = ScheduleUtils.runAfterDelay(
                timeToExpiry,
                () -> onExpiration(lock));
        // A renewal keeps the lease id, so this put returns the old task and it is cancelled,
        // leaving one live timer per lease.
        var previousFuture = expirationFutures.put(lock.lockId, expirationFuture);
        cancelFuture(previousFuture);
    }

    /**
     * Runs on the scheduler thread, so it must hold the same monitor as the public methods. A
     * callback that fired for a lease since renewed or removed leaves the current one alone.
     */
    private synchronized void onExpiration(ExternalDeviceLock lock) {
        // Example: renewing lease L1 stores its copy L2 under the same id, so a late callback for
        // L1 fails this identity check even though the ids match.
        if (externalDeviceLocksById.get(lock.lockId) == lock)
            removeExternalLock(lock);
    }

    private void updateExternalLock(ExternalDeviceLock lock) {
        updateExternalLockWithoutPersisting(lock);
        persistLocks();
    }

    private void removeExternalLock(ExternalDeviceLock lock) {
        externalDeviceLocks.remove(lock.printerUri);
        externalDeviceLocksById.remove(lock.lockId);
        // Persisting after both maps drop the lease keeps it out of the file; the task is
        // cancelled last, and cancel(false) does not interrupt it when this runs from that task
        // itself.
        persistLocks();
        ScheduledFuture<?> expirationFuture = expirationFutures.remove(lock.lockId);
        cancelFuture(expirationFuture);
    }

    private void addInternalLock(InternalDeviceLock lock) {
        internalDeviceLocks.put(lock.device.getPrinterUri(), lock);
    }

    /**
     * Synchronized on its own because close() reaches it without going through a public method.
     */
    private synchronized void removeInternalLock(InternalDeviceLock lock) {
        internalDeviceLocks.remove(lock.device.getPrinterUri());
    }

    /**
     * Fails if the printer already has a lease or an internal lock; otherwise it creates a new
     * lease with a random UUID that expires at now plus the given duration.
     */
    public synchronized ExternalDeviceLock lockExternal(PhysicalDevice device, Duration expiration) throws ExternalDeviceLockException {
        OptionalUtils.throwIfPresent(
                getExternalLock(device),
                existingLock -> new ExternalDeviceLockException(String.format(
                        "Device is already externally locked by %s (expires in %s)",
                        existingLock.lockId,
                        ServerTime.until(existingLock.expiration))));
        OptionalUtils.throwIfPresent(
                getInternalLock(device),
                internalLock -> new ExternalDeviceLockException("Device is internally locked and can't be externally locked."));
        UUID lockId = UUID.randomUUID();
        ExternalDeviceLock lock = new ExternalDeviceLock(device.getPrinterUri(), lockId, ServerTime.now().plus(expiration));
        updateExternalLock(lock);
        return lock;
    }

    public synchronized ExternalDeviceLock renewExternal(UUID lockId, Duration expiration) throws ExternalDeviceLockException {
        // Looks the lease up by id; the renewed copy keeps the URI and id, changes only the
        // expiration, and replaces the old object in both maps.
        return OptionalUtils.mapThrowing(getExternalLock(lockId), existingLock -> {
            if (!existingLock.lockId.equals(lockId)) {
                throw new ExternalDeviceLockException("Device is externally locked by another lock: " + existingLock.lockId);
            }
            var renewedLock = existingLock.withExpiration(ServerTime.now().plus(expiration));
            updateExternalLock(renewedLock);
            return renewedLock;
        }).orElseThrow(
                () -> new ExternalDeviceLockException("Device is not externally locked, so can't renew."));
    }

    public synchronized void unlockExternal(UUID lockId) throws ExternalDeviceLockException {
        // An unknown or already expired id throws instead of succeeding silently.
        OptionalUtils.ifPresentOrElseThrowing(getExternalLock(lockId), existingLock -> {
            if (!existingLock.lockId.equals(lockId)) {
                throw new ExternalDeviceLockException("Device is externally locked by another lock: " + existingLock.lockId);
            }
            removeExternalLock(existingLock);
        }, () -> {
            throw new ExternalDeviceLockException("Device is not externally locked, so can't unlock.");
        });
    }

    public synchronized InternalDeviceLock lockInternal(PhysicalDevice device, UUID externalLockId) throws InternalDeviceLockException {
        // Requires a live lease with the given id before delegating to the internal-lock check;
        // the lease is found by id only.
        return OptionalUtils.mapThrowing(getExternalLock(externalLockId), existingLock -> {
            if (!existingLock.lockId.equals(externalLockId)) {
                throw new InternalDeviceLockException("Device is externally locked by another lock: " + existingLock.lockId);
            }
            return lockInternalWithoutExternalLock(device);
        }).orElseThrow(
                () -> new InternalDeviceLockException("Device is not externally locked, so can't lock internally with external lock."));
    }

    public synchronized InternalDeviceLock lockInternalWithoutExternalLock(PhysicalDevice device) throws InternalDeviceLockException {
        // Only an existing internal lock on the same printer URI blocks this; external leases are
        // not checked here.
        OptionalUtils.throwIfPresent(
                getInternalLock(device),
                existingLock -> new InternalDeviceLockException("Device is already internally locked."));
        InternalDeviceLock lock = new InternalDeviceLock(this, device);
        addInternalLock(lock);
        return lock;
    }

    /**
     * External device locks, also called leases, require being refreshed to
     * remain valid. They have an expiration which is reset on renewal.
     */
    @Value @With(AccessLevel.PRIVATE) public static class ExternalDeviceLock {
        URI printerUri;
        UUID lockId;
        Instant expiration;
    }

    /**
     * Internal device locks are RAII locks that are used when using a device.
     */
    public static class InternalDeviceLock implements AutoCloseable {
        /**
         * Kept so that close() can remove the entry keyed by this device's printer URI.
         */
        private final LockRepository lockRepository;
        private final PhysicalDevice device;

        public InternalDeviceLock(LockRepository lockRepository, PhysicalDevice device) {
            this.lockRepository = lockRepository;
            this.device = device;
        }

        @Override
        public void close() {
            this.lockRepository.removeInternalLock(this);
        }
    }

    /**
     * Both exceptions are checked and get Lombok's standard message and cause constructors.
     */
    @StandardException
    public static class ExternalDeviceLockException extends Exception {}

    @StandardException
    public static class InternalDeviceLockException extends Exception {}

}
