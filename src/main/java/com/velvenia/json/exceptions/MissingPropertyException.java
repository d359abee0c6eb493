/*
 * Unchecked error for a property path that is absent from a JSON object; its message carries the
 * path and the whole object serialized by Gson.
 */
package com.velvenia.json.exceptions;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class MissingPropertyException extends RuntimeException {
  private static final Gson GSON = new Gson();
  public MissingPropertyException(JsonObject object, String path) {
    super("Could not find object property \"" + path + "\" in object: " +  GSON.toJson(object));
  }
}
