/*
 * The shared contract of both event-name enums: eventName() returns the dotted wire string.
 */
package com.velvenia.event;

public interface EventName {
    String eventName();
}
