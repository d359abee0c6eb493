package com.velvenia.http;

import java.util.Optional;

import okhttp3.Response;

/**
 * Supplies the value sent in the 'Authorization' header after a 401, based on that 401 response.
 */
public interface Authenticator {
    /**
     * Fetches the current 'Authorization' header. Returns empty if authorization header cannot be constructed.
     *
     * @param httpResponse         Current HTTP response
     * @return Optional 'Authorization' header string
     */
    Optional<String> getAuthorizationHeader(Response httpResponse);
}
