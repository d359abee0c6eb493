/*
 * Holds the process-wide LazySodium instance and Base64-encodes keys. initialize must run exactly
 * once before LAZY_SODIUM is used, and it selects the bundled or the named native sodium library
 * depending on the environment.
 */
package com.velvenia.encryption;

import com.goterl.lazysodium.LazySodium;
import com.goterl.lazysodium.LazySodiumJava;
import com.goterl.lazysodium.SodiumJava;
import com.goterl.lazysodium.utils.Key;
import com.goterl.lazysodium.utils.LibraryLoader;
import com.velvenia.environment.DevEnvironment;
import com.velvenia.logging.Log;

import org.apache.commons.codec.binary.Base64;

public final class EncryptionUtils {
	
	/**
	 * Null until initialize runs; callers that read it earlier get null.
	 */
	public static LazySodium LAZY_SODIUM;

	public static String base64Encode(Key key) {
		return Base64.encodeBase64String(key.getAsBytes());
	}
	
	public static void initialize() {
		// A second call throws instead of reloading, so the first instance stays in place for the
		// whole process.
		if (LAZY_SODIUM != null) {
			throw new IllegalStateException("LazySodium already initialized.");
		}
		
		Log.info("initializing_lazysodium");
		
		final SodiumJava sodium;
		// Development uses the library bundled with lazysodium; otherwise the native library named
		// "sodium_velvenia" is loaded.
		if (DevEnvironment.IS_DEVELOPMENT_ENV) {
			Log.warn("loading_bundled_lazysodium");
			sodium = new SodiumJava(LibraryLoader.Mode.BUNDLED_ONLY);
		}
		else {
			sodium = new SodiumJava("sodium_velvenia");
		}
		
		LAZY_SODIUM = new LazySodiumJava(sodium);
		Log.info("lazysodium_initialized");
	}
}
