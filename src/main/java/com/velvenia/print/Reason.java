/*
 * Mirrors the model layer's printer reasons as this package's own enum and converts one to the
 * other through a static lookup table, falling back to a catch-all reason for anything the table
 * does not cover.
 */
package com.velvenia.print;

import com.velvenia.print.models.PrinterReason;

import java.util.EnumMap;
import java.util.Map;

public enum Reason {
  PAPER_JAM,
  OUT_OF_PAPER,
  OUT_OF_MARKER_SUPPLY,
  LOW_MARKER_SUPPLY,
  LOW_PAPER,
  PAUSED,
  UNKNOWN_ERROR,
  PENDING_DELETION,
  MANUAL_FEED,
  PRINTER_OFFLINE,
  IO_ACTIVE,
  BUSY,
  PRINTING,
  OUTPUT_BIN_FULL,
  WAITING,
  INITIALIZING,
  WARMING_UP,
  PAGE_FAILED,
  USER_INTERVENTION_NEEDED,
  OUT_OF_MEMORY,
  DOOR_OPEN,
  POWER_SAVE,
  SERVER_OFFLINE,
  DRIVER_UPDATE_NEEDED,
  PAPER_PROBLEM;

  /**
   * Built once in the static block below and only read afterwards; an EnumMap keyed by
   * PrinterReason.
   */
  private static final Map<PrinterReason, Reason> PRINTER_REASON_MAP;

  static {
    // Each put maps a PrinterReason to the Reason constant of the same name; any PrinterReason
    // left out here is reported as UNKNOWN_ERROR by the lookup rather than failing.
    PRINTER_REASON_MAP = new EnumMap<>(PrinterReason.class);
    PRINTER_REASON_MAP.put(PrinterReason.PAPER_JAM, Reason.PAPER_JAM);
    PRINTER_REASON_MAP.put(PrinterReason.OUT_OF_PAPER, Reason.OUT_OF_PAPER);
    PRINTER_REASON_MAP.put(PrinterReason.OUT_OF_MARKER_SUPPLY, Reason.OUT_OF_MARKER_SUPPLY);
    PRINTER_REASON_MAP.put(PrinterReason.LOW_MARKER_SUPPLY, Reason.LOW_MARKER_SUPPLY);
    PRINTER_REASON_MAP.put(PrinterReason.LOW_PAPER, Reason.LOW_PAPER);
    PRINTER_REASON_MAP.put(PrinterReason.PAUSED, Reason.PAUSED);
    PRINTER_REASON_MAP.put(PrinterReason.UNKNOWN_ERROR, Reason.UNKNOWN_ERROR);
    PRINTER_REASON_MAP.put(PrinterReason.PENDING_DELETION, Reason.PENDING_DELETION);
    PRINTER_REASON_MAP.put(PrinterReason.MANUAL_FEED, Reason.MANUAL_FEED);
    PRINTER_REASON_MAP.put(PrinterReason.PRINTER_OFFLINE, Reason.PRINTER_OFFLINE);
    PRINTER_REASON_MAP.put(PrinterReason.IO_ACTIVE, Reason.IO_ACTIVE);
    PRINTER_REASON_MAP.put(PrinterReason.BUSY, Reason.BUSY);
    PRINTER_REASON_MAP.put(PrinterReason.PRINTING, Reason.PRINTING);
    PRINTER_REASON_MAP.put(PrinterReason.OUTPUT_BIN_FULL, Reason.OUTPUT_BIN_FULL);
    PRINTER_REASON_MAP.put(PrinterReason.WAITING, Reason.WAITING);
    PRINTER_REASON_MAP.put(PrinterReason.INITIALIZING, Reason.INITIALIZING);
    PRINTER_REASON_MAP.put(PrinterReason.WARMING_UP, Reason.WARMING_UP);
    PRINTER_REASON_MAP.put(PrinterReason.PAGE_FAILED, Reason.PAGE_FAILED);
    PRINTER_REASON_MAP.put(
        PrinterReason.USER_INTERVENTION_NEEDED, Reason.USER_INTERVENTION_NEEDED);
    PRINTER_REASON_MAP.put(PrinterReason.OUT_OF_MEMORY, Reason.OUT_OF_MEMORY);
    PRINTER_REASON_MAP.put(PrinterReason.DOOR_OPEN, Reason.DOOR_OPEN);
    PRINTER_REASON_MAP.put(PrinterReason.POWER_SAVE, Reason.POWER_SAVE);
    PRINTER_REASON_MAP.put(PrinterReason.SERVER_OFFLINE, Reason.SERVER_OFFLINE);
    PRINTER_REASON_MAP.put(PrinterReason.DRIVER_UPDATE_NEEDED, Reason.DRIVER_UPDATE_NEEDED);
    PRINTER_REASON_MAP.put(PrinterReason.PAPER_PROBLEM, Reason.PAPER_PROBLEM);
  }

  /**
   * Looks the reason up in the table, so PAPER_JAM gives PAPER_JAM, while an unmapped reason, or
   * null (EnumMap returns no value for a null key), gives UNKNOWN_ERROR.
   */
  public static Reason fromPrinterReason(PrinterReason printerReason) {
    return PRINTER_REASON_MAP.getOrDefault(printerReason, Reason.UNKNOWN_ERROR);
  }
}
