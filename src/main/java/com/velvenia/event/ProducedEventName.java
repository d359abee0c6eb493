/*
 * Lists the names of events this program sends. Event.Builder.setName accepts only this type and
 * writes eventName() into meta.name, while the replies a request waits for are named with
 * ConsumedEventName. Each constant holds its dotted wire string explicitly, so renaming a constant
 * leaves what is sent unchanged, but editing a string changes what receivers see.
 */
package com.velvenia.event;

public enum ProducedEventName implements EventName {
    MICROSOFT_UNIVERSAL_PRINT_AUTHENTICATION_INITIATED("MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION.INITIATED"),
    MICROSOFT_UNIVERSAL_PRINT_AUTHENTICATION_DELETED("MICROSOFT.UNIVERSAL.PRINT.AUTHENTICATION.DELETED"),
    CHANGE_DOCUMENT_STATE("CHANGE.DOCUMENT.STATE"),
    DOCUMENTS_SUBMITTED("DOCUMENTS.SUBMITTED"),
    GET_DOCUMENT("GET.DOCUMENT"),
    REGISTER_CONNECTOR_LOGS_V2("REGISTER.CONNECTOR.LOGS.V2"),
    UPDATE_DEVICE_STATUS("UPDATE.DEVICE.STATUS"),
    UPDATE_DEVICE_CONFIG("UPDATE.DEVICE.CONFIG"),
    MIGRATE_CONNECTOR("MIGRATE.CONNECTOR"),
    GET_CONNECTOR_CONFIG("GET.CONNECTOR.CONFIG"),
    GET_DEVICE("GET.DEVICE"),
    ADD_KEY("ADD.KEY"),
    UPDATE_CONNECTOR("UPDATE.CONNECTOR"),
    CLAIM_CONNECTOR("CLAIM.CONNECTOR"),
    RESTART_CONNECTOR_ACKNOWLEDGED("RESTART.CONNECTOR.ACKNOWLEDGED"),
    CONNECTOR_URI_PROBED("CONNECTOR.URI.PROBED"),
    LOCAL_DEVICES("LOCAL.DEVICES"),
    SCAN_NEXT_PAGES_ACCEPTED("SCAN.NEXT.PAGES.ACCEPTED"),
    ADD_SCAN_JOB("ADD.SCAN.JOB"),
    UPDATE_SCAN_JOB_STATE("UPDATE.SCAN.JOB.STATE"),
    SET_SCAN_PAGE_STATE("SET.SCAN.PAGE.STATE"),
    GET_SCAN("GET.SCAN"),
    GET_SCAN_STATE("GET.SCAN.STATE"),
    DEVICE_LOCK("DEVICE.LOCK"),
    DEVICE_UNLOCKED("DEVICE.UNLOCKED"),
    CONNECTOR_HEARTBEAT("CONNECTOR.HEARTBEAT"),
    GET_SENSITIVE_DATA("GET.SENSITIVE.DATA"),

    /**
     * These last two names sit apart from the request and status names above. Like every constant
     * here, they reach the wire only through setName.
     */
    EVENT_MALFORMED("EVENT.MALFORMED"),

    OPERATION_UNSUCCESSFUL("OPERATION.UNSUCCESSFUL");

    private final String name;

    /**
     * The string is stored as given, with no check for uniqueness or format, so two constants
     * could send the same name.
     */
    ProducedEventName(String name) {
        this.name = name;
    }

    @Override
    public String eventName() {
        return name;
    }
}
