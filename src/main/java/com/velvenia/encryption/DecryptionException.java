/*
 * Unchecked exception for decryption failures that carries either a wrapped cause or a message.
 */
package com.velvenia.encryption;

public class DecryptionException extends RuntimeException {

	public DecryptionException(Throwable e) {
		super(e);
	}

	public DecryptionException(String message) {
		super(message);
	}

}
