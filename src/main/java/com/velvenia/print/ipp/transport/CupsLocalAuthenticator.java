/*
 * Answers a server challenge for the Local scheme by reading a token from a fixed CUPS file and
 * returning "Local <token>". It returns nothing when no such challenge is present or the file
 * can't be read.
 */
package com.velvenia.print.ipp.transport;

import com.velvenia.http.Authenticator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

/** CUPS local authentication.
 */
public class CupsLocalAuthenticator implements Authenticator {

	@Override
	public Optional<String> getAuthorizationHeader(okhttp3.Response response) {
		if (!hasLocalChallenge(response))
			return Optional.empty();

		return readLocalAuthToken().map(token -> "Local " + token);
	}

	private boolean hasLocalChallenge(okhttp3.Response response) {
		// A missing header becomes an empty string, so nothing matches. Each comma-separated part
		// is compared by lower-cased prefix.
		return Arrays.stream(response.header("WWW-Authenticate", "").split(","))
				.anyMatch(challenge -> challenge.trim().toLowerCase().startsWith("local"));
	}

	private Optional<String> readLocalAuthToken() {
		try {
			return Optional.of(Files.readString(Path.of("/var/run/cups/certs/0")));
		} catch (IOException e) {
			return Optional.empty();
		}
	}
}
