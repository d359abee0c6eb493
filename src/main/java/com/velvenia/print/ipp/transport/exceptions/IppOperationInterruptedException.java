/*
 * Unchecked wrapper used when the thread waiting for the printer's reply is interrupted; it
 * carries a fixed message.
 */
package com.velvenia.print.ipp.transport.exceptions;

public class IppOperationInterruptedException extends RuntimeException {

	public IppOperationInterruptedException(InterruptedException e) {
		super("Call to IPP server was interrupted.", e);
	}

}
