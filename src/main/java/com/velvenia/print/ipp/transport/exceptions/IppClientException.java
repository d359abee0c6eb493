/*
 * Abstract unchecked base for client-side transport failures that wrap an underlying cause.
 */
package com.velvenia.print.ipp.transport.exceptions;

public abstract class IppClientException extends RuntimeException {

	public IppClientException(Throwable cause) {
		super(cause);
	}

}
