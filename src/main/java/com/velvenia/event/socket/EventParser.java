/*
 * Turns raw socket payloads into Event objects and back. decode reads only the first argument,
 * expecting an object with "meta" and "body" members.
 */
package com.velvenia.event.socket;

import com.google.gson.JsonObject;
import com.velvenia.event.Event;
import com.velvenia.utils.json.JsonUtils;

public class EventParser {

  public Event decode(Object... args) {
    JsonObject obj = JsonUtils.toGson(args[0]);

    return Event.builder()
        .setMeta(obj.getAsJsonObject("meta"))
        .setBody(obj.getAsJsonObject("body"))
        .build();
  }

  public JsonObject encode(Event event) {
    return event.toJson();
  }
}
