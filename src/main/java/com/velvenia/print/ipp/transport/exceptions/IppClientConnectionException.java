/*
 * Unchecked failure raised when the HTTP connection to the printer fails, for example on timeout
 * or unknown host.
 */
package com.velvenia.print.ipp.transport.exceptions;

public class IppClientConnectionException extends IppClientException {

	public IppClientConnectionException(Throwable cause) {
		super(cause);
	}

}
