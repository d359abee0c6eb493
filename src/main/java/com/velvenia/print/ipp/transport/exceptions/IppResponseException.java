/*
 * Operation failure built from an OkHttp response, with the HTTP status code and message as its
 * text.
 */
package com.velvenia.print.ipp.transport.exceptions;

import okhttp3.Response;

public class IppResponseException extends IppOperationException {

	public IppResponseException(Response response) {
		super("Request faild with http status code " + response.code() + ": " + response.message());
	}
}
