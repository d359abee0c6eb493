package com.velvenia.probe;

import com.google.gson.JsonObject;
import com.velvenia.device.DeviceType;
import com.velvenia.event.exception.OperationUnsuccessfulException;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.net.URI;

import lombok.Value;

/**
 * Checks whether a device of one type answers at a URI and describes what was found.
 */
public interface Probe {

  ProbeResult probe(URI uri) throws OperationUnsuccessfulException;

  DeviceType type();

  /**
   * A device that could not be reached or asked gives ERROR, with the failure as its details.
   */
  static ProbeResult fromError(Exception e) {
    // String.valueOf turns a null message into the text "null" rather than a null value.
    return new ProbeResult(Result.ERROR, JsonKeyValuePair.toJsonObject(JsonKeyValuePair.kv("error", String.valueOf(e.getMessage()))));
  }

  enum Result {
    FOUND, ERROR
  }

  @Value
  class ProbeResult {
    Result result;
    JsonObject details;
  }
}
