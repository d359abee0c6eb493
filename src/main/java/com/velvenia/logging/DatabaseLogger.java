/*
 * Forwards INFO, WARN and ERROR entries to the LogRegistry singleton and drops all other levels.
 * Entries logged while no registry exists are buffered in memory, and they are flushed only on the
 * next loggable call after a registry appears.
 */
package com.velvenia.logging;

import com.velvenia.registry.LogRegistry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.tinylog.Level;

public class DatabaseLogger {
  /**
   * Holds entries logged before a LogRegistry exists; writeEntry is synchronized, so several
   * threads can log while it fills and empties.
   */
  private static final List<LogEntry> STORED_LOG_ENTRIES = new ArrayList<>();
  private static final EnumSet<Level> ENABLED_LEVELS = EnumSet.of(Level.INFO, Level.WARN, Level.ERROR);

  public static synchronized void writeEntry(LogEntry logEntry) {
    if (!shouldLog(logEntry)) {
      return;
    }

    LogRegistry logRegistry = LogRegistry.getInstance();
    if (logRegistry == null) {
      STORED_LOG_ENTRIES.add(logEntry);
    } else {
      // Buffered entries are written before the new one, so the registry receives them in the
      // order they were logged. Clearing after the loop keeps them from being written twice.
      for (var entry : STORED_LOG_ENTRIES) {
        writeEntry(logRegistry, entry);
      }
      STORED_LOG_ENTRIES.clear();
      writeEntry(logRegistry, logEntry);
    }
  }

  private static boolean shouldLog(LogEntry logEntry) {
    return ENABLED_LEVELS.contains(logEntry.getLevel());
  }

  private static void writeEntry(LogRegistry logRegistry, LogEntry logEntry) {
    logRegistry.addLogEntry(logEntry);
  }
}
