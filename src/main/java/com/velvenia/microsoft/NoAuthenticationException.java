/*
 * Unchecked signal that no Microsoft token is stored, thrown by getAccessToken.
 */
package com.velvenia.microsoft;

public class NoAuthenticationException extends RuntimeException {}
