/*
 * Only one instance may ever be constructed. It is published statically so that code outside the
 * injector can reach it. startUp loads both pairs from disk and schedules a check that runs now
 * and then hourly. Rotation follows a fixed order: generate and register a new key remotely, move
 * the current file over the old one, write the new file, then swap the in-memory fields. Each
 * decrypt call captures both fields in a helper, so it works against the values read at that
 * moment.
 */
package com.velvenia.encryption;

import static com.velvenia.utils.json.JsonKeyValuePair.kv;
import static java.nio.file.StandardCopyOption.ATOMIC_MOVE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import com.google.common.util.concurrent.AbstractIdleService;
import com.google.gson.JsonNull;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.goterl.lazysodium.exceptions.SodiumException;
import com.velvenia.environment.Environment;
import com.velvenia.event.ConsumedEventName;
import com.velvenia.event.Event;
import com.velvenia.event.ProducedEventName;
import com.velvenia.event.service.EventService;
import com.velvenia.json.Json;
import com.velvenia.logging.Log;
import com.velvenia.utils.ApplicationFolder;
import com.velvenia.utils.ScheduleUtils;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * KeyService manages the connector's key pairs.
 *
 * - a current and an old key pair are persisted to disk ("current.json" and "old.json")
 * - every check interval, a new key pair is generated if there is no current key pair or
 *   the current one is older than the maximum age
 * - a new public key is uploaded, the returned keyId is stored on the key pair and set on the connector,
 *   and then the previous current key pair becomes the old key pair
 * - decryption tries the current key pair first and falls back to the old key pair
 */
@Singleton
public final class KeyService extends AbstractIdleService {

	/**
	 * Sent with each uploaded public key in milliseconds; 14 days is 1,209,600,000 ms.
	 */
	private static final Duration KEY_TTL = Duration.ofDays(14);
	/**
	 * Rotation requires an age strictly greater than this, so a pair exactly 7 days old is kept
	 * until a later check.
	 */
	private static final Duration MAX_KEY_PAIR_AGE = Duration.ofDays(7);
	private static final Duration KEY_PAIR_CHECK_INTERVAL = Duration.ofHours(1);
	
	/**
	 * Set by the constructor; getInstance returns null until the service has been constructed.
	 */
	private static KeyService instance;
	
	private final Path keyDirectory = new ApplicationFolder().createDirectory(Path.of("keys"));
	private final Path currentKeyPairPath = keyDirectory.resolve("current.json");
	private final Path oldKeyPairPath = keyDirectory.resolve("old.json");
	/**
	 * volatile so that pairs swapped on the scheduler thread are seen by threads calling decrypt.
	 * Only loadKeyPairs and updateKeyPairs write these fields.
	 */
	private volatile Optional<TimestampedKeyPair> currentKeyPair = Optional.empty();
	private volatile Optional<TimestampedKeyPair> oldKeyPair = Optional.empty();
	private ScheduledFuture<?> keyPairCheck;
	
	private EventService eventService;
	
	@Inject
	public KeyService(EventService eventService) {
		// A second construction throws, even one made outside the injector, because the static
		// instance is already set.
		if (instance != null) {
			throw new IllegalStateException("KeyService constructed twice.");
		}
		instance = this;
		
		this.eventService = eventService;
	}
	
	public static KeyService getInstance() {
		return instance;
	}
	
	private static JsonKeyValuePair fromKeyPair(TimestampedKeyPair keyPair) {
		return kv("key", 
				kv("publicKeyId", keyPair.getKeyId()),
				kv("ageInSeconds", keyPair.getAge().getSeconds()));
	}

	/**
	 * An absent pair is logged as a key whose value is JSON null.
	 */
	private static JsonKeyValuePair fromKeyPair(Optional<TimestampedKeyPair> keyPair) {
		return keyPair
				.map(KeyService::fromKeyPair)
				.orElse(kv("key", JsonNull.INSTANCE));
	}
	
	@Override
	protected void startUp() throws Exception {
		// load existing keypairs from disk
		loadKeyPairs();
		Log.info("startup_keypair", fromKeyPair(currentKeyPair));
		
		// check if key pair needs to be updated every KEY_PAIR_CHECK_INTERVAL from now
		keyPairCheck = ScheduleUtils.scheduleWithFixedDelay(
				0, KEY_PAIR_CHECK_INTERVAL.toMillis(), TimeUnit.MILLISECONDS,
				this::checkKeyPair);
	}

	@Override
	protected void shutDown() throws Exception {
		keyPairCheck.cancel(true);
	}
	
	
	public Optional<TimestampedKeyPair> getCurrentKeyPair() {
		return currentKeyPair;
	}
	
	public ByteString decrypt(ByteString encrypted) {
		return DecryptionHelper.from(currentKeyPair, oldKeyPair).decrypt(encrypted);
	}
	
	private void loadKeyPairs() {
		currentKeyPair = loadKeyPair(currentKeyPairPath);
		oldKeyPair = loadKeyPair(oldKeyPairPath);
	}
	
	private Optional<TimestampedKeyPair> loadKeyPair(Path path) {
		try {
			// An UncheckedIOException, for example from a missing file, leaves that slot empty;
			// other exceptions propagate out of startUp.
			return Optional.of(TimestampedKeyPair.fromPath(path));
		}
		catch (UncheckedIOException e) {
			// no logging necessary - a missing key pair is logged when a new one is generated
			return Optional.empty();
		}
	}
	
	private void checkKeyPair() {
		try {
			if (currentKeyPair.isEmpty()) {
				Log.info("generating_new_keypair", kv("reason", "keypair_not_found"));
				updateKeyPairs();
				return;
			}
			
			final Duration age = currentKeyPair.get().getAge();
			if (age.compareTo(MAX_KEY_PAIR_AGE) > 0) {
				Log.info("generating_new_keypair",
						kv("reason", "keypair_too_old"),
						kv("ageInSeconds", age.toSeconds()));
				updateKeyPairs();
			}
		}
		catch (Exception e) {
			// Catching here means a failed generation, upload or file step is logged; the next
			// hourly check then tries again, because the state has not changed.
			Log.error(e, "keyservice_exception");
		}
	}

	private void updateKeyPairs() {
		
		// Generation and registration happen before any file is touched, so if they throw, both
		// files and memory remain unchanged.
		final TimestampedKeyPair newKeyPair = generateAndUpdateKeyPair();
		
		try {
			// old.json is overwritten by the previous current file. If the file system cannot move
			// atomically, the move throws an IOException.
			Files.move(currentKeyPairPath, oldKeyPairPath, REPLACE_EXISTING, ATOMIC_MOVE);
		}
		catch (IOException e) {
			
			// a failed move only matters if there is a current key pair; without one there
			// may be no file to move
			if (currentKeyPair.isPresent()) {
				Log.error(e, "moving_keypair_failed");
				throw new UncheckedIOException(e);
			}
		}
		
		try {
			// If export throws, the exception propagates before the swap below, so memory keeps
			// the previous pairs.
			newKeyPair.exportTo(currentKeyPairPath);
		}
		catch (RuntimeException e) {
			Log.error(e, "saving_keypair_failed");
			throw e;
		}
		
		// update state
		oldKeyPair = currentKeyPair;
		currentKeyPair = Optional.of(newKeyPair);
	}

	private TimestampedKeyPair generateAndUpdateKeyPair() {
		final TimestampedKeyPair keyPair;
		try {
			keyPair = TimestampedKeyPair.generate();
		}
		catch (SodiumException e) {
			Log.error(e, "keypair_generation_failed");
			throw new RuntimeException(e);
		}
		
		// upload new key and receive keyId
		Log.info("uploading_new_keypair", fromKeyPair(keyPair));
		// The supplier rebuilds the event for each attempt; the second argument returns 10 seconds
		// whatever the attempt index.
		final Event response = eventService.publishUntilSuccessResponse(
				() -> getAddKeyEvent(keyPair),
				i -> Duration.ofSeconds(10));
		// The keyId from the response is stored on the pair before the connector is pointed at it.
		final String keyId = response.get("keyId", String.class);
		keyPair.setKeyId(keyId);
		
		// update connector to latest keyId
		eventService.publishUntilSuccessResponse(
				() -> getUpdateConnectorEvent(keyId),
				i -> Duration.ofSeconds(10));
		Log.info("uploaded_new_keypair", fromKeyPair(keyPair));
		
		return keyPair;
	}
	
	private Event getAddKeyEvent(TimestampedKeyPair keyPair) {
		return
				Event.builder()
				.setName(ProducedEventName.ADD_KEY)
				.setExpectedResponses(ConsumedEventName.KEY)
				.setBody(Json.builder()
						.append("key", EncryptionUtils.base64Encode(keyPair.getKeyPair().getPublicKey()))
						.append("type", "PUBLIC")
						.append("ttl", KEY_TTL.toMillis())
						.build())
				.build();
	}
	
	private Event getUpdateConnectorEvent(String keyId) {
		return
				Event.builder()
				.setName(ProducedEventName.UPDATE_CONNECTOR)
				.setExpectedResponses(ConsumedEventName.CONNECTOR)
				.setBody(Json.builder()
						.append("connectorId", Environment.CONNECTOR_ID.orElseThrow())
						.append("publicKeyId", keyId)
						.build())
				.build();
	}
	
	/**
	 * Decrypts with fixed copies of the current and old pairs: the current pair first, then the
	 * old pair, failing only when every present pair fails.
	 */
	private static final class DecryptionHelper
	{
		private final Optional<TimestampedKeyPair> currentKeyPair;
		private final Optional<TimestampedKeyPair> oldKeyPair;
		
		private DecryptionHelper(Optional<TimestampedKeyPair> currentKeyPair, Optional<TimestampedKeyPair> oldKeyPair) {
			this.currentKeyPair = currentKeyPair;
			this.oldKeyPair = oldKeyPair;
		}
		
		private static DecryptionHelper from(Optional<TimestampedKeyPair> currentKeyPair, Optional<TimestampedKeyPair> oldKeyPair) {
			return new DecryptionHelper(currentKeyPair, oldKeyPair);
		}
		
		private ByteString decrypt(ByteString encrypted) {
			if (hasNoKeyPairs()) {
				Log.error("decryption_failed", kv("reason","no_keypairs_available"));
				throw new DecryptionException("No key pairs available.");
			}

			Optional<DecryptionException> currentKeyPairException = Optional.empty();
			Optional<DecryptionException> oldKeyPairException = Optional.empty();
			
			if (currentKeyPair.isPresent()) {
				try {
					// Only a DecryptionException falls through to the old pair; any other
					// exception propagates immediately.
					return currentKeyPair.get().decrypt(encrypted);
				}
				catch (DecryptionException e) {
					currentKeyPairException = Optional.of(e);
				}
			}
			
			if (oldKeyPair.isPresent()) {
				try {
					return oldKeyPair.get().decrypt(encrypted);
				}
				catch (DecryptionException e) {
					oldKeyPairException = Optional.of(e);
				}
			}
			
			logExceptions(currentKeyPairException, oldKeyPairException);
			// At least one pair exists and every present pair failed, so at least one exception is
			// present. The current pair's exception is preferred over the old one's.
			throw currentKeyPairException.orElseGet(oldKeyPairException::orElseThrow);
		}


		private void logExceptions(
				Optional<DecryptionException> currentKeyPairException,
				Optional<DecryptionException> oldKeyPairException) {
			currentKeyPairException
					.ifPresent(e -> Log.error(e, "decryption_failed",
							kv("keypairUsed", "current"),
							fromKeyPair(currentKeyPair)));
			
			oldKeyPairException
					.ifPresent(e -> Log.error(e, "decryption_failed",
							kv("keypairUsed", "old"),
							fromKeyPair(oldKeyPair)));
		}
		
		private boolean hasNoKeyPairs() {
			return currentKeyPair.isEmpty() && oldKeyPair.isEmpty();
		}

	}
}
