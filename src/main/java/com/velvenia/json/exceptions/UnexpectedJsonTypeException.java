/*
 * Unchecked error for a JSON value of the wrong type; its message names the expected and found
 * classes, the path, and the whole object serialized by Gson.
 */
package com.velvenia.json.exceptions;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class UnexpectedJsonTypeException extends RuntimeException {
  private static final Gson GSON = new Gson();
  public UnexpectedJsonTypeException(JsonObject object, String path, Class<?> expected, Class<?> found) {
    super(
        String.format(
            "Expected [%s] but found [%s] at \"%s\" in object %s",
            expected.getName(),
            found.getName(),
            path,
            GSON.toJson(object)
        )
    );
  }
}
