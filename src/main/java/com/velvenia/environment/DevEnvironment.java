/*
 * Marks a development environment when DEVELOPMENT_ENV is set, whatever its value.
 */
package com.velvenia.environment;

public class DevEnvironment {
    public final static boolean IS_DEVELOPMENT_ENV = System.getenv("DEVELOPMENT_ENV") != null;
}
