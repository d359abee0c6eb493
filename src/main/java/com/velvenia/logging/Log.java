/*
 * Static logging facade. Every error, warn and info overload funnels into one private method,
 * which builds a LogEntry, writes a one-line message to tinylog at the matching level and then
 * hands the entry to DatabaseLogger. Overloads that take key-value pairs first fold them into a
 * JsonObject, and overloads without a throwable pass null. debug goes only to tinylog and creates
 * no LogEntry.
 */
package com.velvenia.logging;

import com.google.gson.JsonObject;
import com.velvenia.utils.json.JsonKeyValuePair;

import org.intellij.lang.annotations.PrintFormat;
import org.jetbrains.annotations.NotNull;
import org.tinylog.Level;
import org.tinylog.Logger;

public class Log {

  @FunctionalInterface
  private interface TinylogLogFunction {

    void log(Throwable exception, String message,  Object... arguments);
  }

  /**
   * Maps a tinylog level to the matching static Logger method. Any other level throws
   * IllegalStateException, so only the five levels listed can be logged through here.
   */
  private static TinylogLogFunction getTinylogLogFunction(Level level) {
    return switch (level) {
      case TRACE -> Logger::trace;
      case DEBUG -> Logger::debug;
      case INFO -> Logger::info;
      case WARN -> Logger::warn;
      case ERROR -> Logger::error;
      default -> throw new IllegalStateException("Unknown level: " + level);
    };
  }

  private static void log(Level level, Throwable exception, String name, JsonObject data) {
    LogEntry entry = new LogEntry(level, name, data, exception);
    TinylogLogFunction logFunction = getTinylogLogFunction(level);
    final String tinylogMessage;
    // The text is passed as an argument to a "{}" pattern rather than as the pattern itself, so
    // braces in the name or JSON data are not read as placeholders. For example, name "metrics"
    // with data becomes "metrics: {...}", and without data it is just "metrics".
    if (data == null) {
      tinylogMessage = name;
    } else {
      tinylogMessage = String.format("%s: %s", name, data);
    }
    logFunction.log(exception, "{}", tinylogMessage);
    DatabaseLogger.writeEntry(entry);
  }

  public static void error(Throwable throwable, String name, JsonObject data) {
    log(Level.ERROR, throwable, name, data);
  }

  public static void error(Throwable throwable, String name, JsonKeyValuePair... keyValuePairs) {
    error(throwable, name, JsonKeyValuePair.toJsonObject(keyValuePairs));
  }

  public static void error(String name, JsonObject data) {
    error(null, name, data);
  }

  public static void error(String name, JsonKeyValuePair... keyValuePairs) {
    error(null, name, keyValuePairs);
  }

  public static void warn(Throwable throwable, String name, JsonObject data) {
    log(Level.WARN, throwable, name, data);
  }

  public static void warn(Throwable throwable, String name, JsonKeyValuePair... keyValuePairs) {
    warn(throwable, name, JsonKeyValuePair.toJsonObject(keyValuePairs));
  }

  public static void warn(String name, JsonObject data) {
    warn(null, name, data);
  }

  public static void warn(String name, JsonKeyValuePair... keyValuePairs) {
    warn(null, name, keyValuePairs);
  }

  public static void info(Throwable throwable, String name, JsonObject data) {
    log(Level.INFO, throwable, name, data);
  }

  public static void info(Throwable throwable, String name, JsonKeyValuePair... keyValuePairs) {
    info(throwable, name, JsonKeyValuePair.toJsonObject(keyValuePairs));
  }

  public static void info(String name, JsonObject data) {
    info(null, name, data);
  }

  public static void info(String name, JsonKeyValuePair... keyValuePairs) {
    info(null, name, keyValuePairs);
  }

  /**
   * Formatting is done by String.format before tinylog sees the text, and nothing reaches
   * DatabaseLogger. The PrintFormat annotation lets the IDE check format against args.
   */
  public static void debug(@NotNull @PrintFormat String format, Object... args) {
    Logger.debug("{}", String.format(format, args));
  }

}
