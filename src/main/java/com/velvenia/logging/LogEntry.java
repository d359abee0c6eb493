package com.velvenia.logging;

import com.google.gson.JsonObject;
import com.velvenia.event.ServerTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;

import org.tinylog.Level;

/**
 * One log line as it is stored for remote logging, stamped with the server-corrected time.
 */
public class LogEntry {
  private final Level level;
  private final String name;
  private final JsonObject data;
  private final Throwable exception;
  /**
   * Taken at construction rather than in toJson, so a delayed send keeps the time the entry was
   * made.
   */
  private final Instant timestamp = ServerTime.now();

  public LogEntry(Level level, String name, JsonObject data, Throwable exception) {
    this.level = level;
    this.name = name;
    this.data = data;
    this.exception = exception;
  }

  public Level getLevel() {
    return level;
  }

  /**
   * The data and exception members are left out when absent.
   */
  public JsonObject toJson() {
    JsonObject json = new JsonObject();
    // Epoch milliseconds, so any finer part of the Instant is dropped.
    json.addProperty("timestamp", timestamp.toEpochMilli());
    json.addProperty("level", level.name());
    json.addProperty("name", name);
    if (data != null) {
      json.add("data", data);
    }
    if (exception != null) {
      StringWriter stackTrace = new StringWriter();
      // The whole stack trace, causes included, is stored as one string.
      exception.printStackTrace(new PrintWriter(stackTrace));
      json.addProperty("exception", stackTrace.toString());
    }
    return json;
  }
}
