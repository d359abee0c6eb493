/*
 * Lists the event names this program receives, each constant holding the dotted string that
 * eventName() returns. Event.Builder.setExpectedResponses turns these into strings, and
 * Event.isExpectedResponse compares an incoming event's name against those strings, so the string
 * must match what the sender uses; the constant's name plays no part.
 */
package com.velvenia.event;

public enum ConsumedEventName implements EventName {
    INITIATE_MICROSOFT_UNIVERSAL_PRINT_AUTHENTICATION("INITIATE.MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION"),
    DELETE_MICROSOFT_UNIVERSAL_PRINTER_AUTHENTICATION("DELETE.MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION"),
    SUBMIT_DOCUMENTS("SUBMIT.DOCUMENTS"),
    ABORT_DOCUMENT("ABORT.DOCUMENT"),
    CONNECTOR_MIGRATED("CONNECTOR.MIGRATED"),
    CONNECTOR_CONFIG("CONNECTOR.CONFIG"),
    DEVICE("DEVICE"),
    KEY("KEY"),
    CONNECTOR("CONNECTOR"),
    CONNECTOR_CLAIMED("CONNECTOR.CLAIMED"),
    RESTART_CONNECTOR("RESTART.CONNECTOR"),
    SCAN("SCAN"),
    SCAN_NEXT_PAGES("SCAN.NEXT.PAGES"),
    LOCK_DEVICE("LOCK.DEVICE"),
    RENEW_DEVICE_LOCK("RENEW.DEVICE.LOCK"),
    UNLOCK_DEVICE("UNLOCK.DEVICE"),
    PROBE_CONNECTOR_URI("PROBE.CONNECTOR.URI"),
    DISCOVER_LOCAL_DEVICES("DISCOVER.LOCAL.DEVICES"),
    SENSITIVE_DATA("SENSITIVE.DATA"),
    SCAN_STATE("SCAN.STATE"),
    SCAN_STATE_CHANGED("SCAN.STATE.CHANGED"),
    DOCUMENT_STATE_CHANGED("DOCUMENT.STATE.CHANGED"),
    DOCUMENT("DOCUMENT");

    /**
     * The wire string is fixed per constant, so renaming a constant does not change what is
     * matched.
     */
    private final String name;
    ConsumedEventName(String name) {
        this.name = name;
    }

    @Override
    public String eventName() {
        return name;
    }
}
