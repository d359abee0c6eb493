/*
 * Unchecked failure of an IPP operation, built either from the server's status message or from a
 * wrapped cause.
 */
package com.velvenia.print.ipp.transport.exceptions;

public class IppOperationException extends RuntimeException {

	public IppOperationException(String message) {
		super(message);
	}

	public IppOperationException(Throwable e) {
		super(e);
	}

}
