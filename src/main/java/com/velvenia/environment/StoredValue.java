/*
 * Keys for persisted settings; each constant's name field is the key looked up in the stored
 * config.
 */
package com.velvenia.environment;

public enum StoredValue {
    CONNECTOR_ID("connectorId"),
    MACHINE_ID("machineId"),
    API_KEY("apiKey"),
    API_KEY_ID("apiKeyId"),
    BEAST("beast");

    final String name;

    StoredValue(String name) {
        this.name = name;
    }
}
