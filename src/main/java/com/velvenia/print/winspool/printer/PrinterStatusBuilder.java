/*
 * Turns the Winspool status bitfield of a named printer into a PrinterStatus made of one overall
 * status and a list of reasons. buildStatus fetches PRINTER_INFO_2 for the printer, and
 * WinspoolStatuses splits its Status int into the WinspoolStatus constants whose bit is set. Each
 * constant is then looked up in the static MAPPINGS table twice: once for a Reason with severity,
 * once for a Status. The overall status is the greatest of those Statuses. The table is filled
 * once in the static initializer and only read afterwards.
 */
package com.velvenia.print.winspool.printer;

import com.velvenia.print.models.PrinterReason;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.models.Reason;
import com.velvenia.print.models.Severity;
import com.velvenia.print.winspool.api.PrinterInfo;
import com.sun.jna.platform.win32.Winspool;
import com.sun.jna.platform.win32.WinspoolUtil;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PrinterStatusBuilder {

    /**
     * One entry per WinspoolStatus constant; convertReason depends on every constant having an
     * entry here, because a missing key yields a null mapping and fromMapping would then throw a
     * NullPointerException.
     */
    private static final Map<WinspoolStatus, WinspoolMapping>
            MAPPINGS = new EnumMap<>(WinspoolStatus.class);

    static {
        MAPPINGS.put(WinspoolStatus.PAUSED, map(PrinterStatus.Status.AVAILABLE, PrinterReason.PAUSED, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.ERROR, map(PrinterStatus.Status.ERROR, PrinterReason.UNKNOWN_ERROR, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.PENDING_DELETION,
                map(PrinterStatus.Status.AVAILABLE, PrinterReason.PENDING_DELETION, Severity.WARNING));

        MAPPINGS.put(WinspoolStatus.PAPER_JAM, map(PrinterStatus.Status.ERROR, PrinterReason.PAPER_JAM, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.PAPER_OUT,
                map(PrinterStatus.Status.ERROR, PrinterReason.OUT_OF_PAPER, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.MANUAL_FEED,
                map(PrinterStatus.Status.AVAILABLE, PrinterReason.MANUAL_FEED, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.PAPER_PROBLEM, map(PrinterStatus.Status.ERROR, PrinterReason.PAPER_PROBLEM,
                Severity.ERROR));
        // OFFLINE, NOT_AVAILABLE and SERVER_UNKNOWN all report PRINTER_OFFLINE, so one bitfield
        // can produce the same reason more than once, with different severities.
        MAPPINGS.put(WinspoolStatus.OFFLINE,
                map(PrinterStatus.Status.UNKNOWN, PrinterReason.PRINTER_OFFLINE, Severity.ERROR));

        MAPPINGS.put(WinspoolStatus.IO_ACTIVE, map(PrinterStatus.Status.AVAILABLE, PrinterReason.IO_ACTIVE, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.BUSY, map(PrinterStatus.Status.OCCUPIED, PrinterReason.BUSY, Severity.WARNING));
        MAPPINGS.put(WinspoolStatus.PRINTING, map(PrinterStatus.Status.OCCUPIED, PrinterReason.PRINTING, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.OUTPUT_BIN_FULL,
                map(PrinterStatus.Status.ERROR, PrinterReason.OUTPUT_BIN_FULL, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.NOT_AVAILABLE,
                map(PrinterStatus.Status.UNKNOWN, PrinterReason.PRINTER_OFFLINE, Severity.WARNING));

        MAPPINGS.put(WinspoolStatus.WAITING, map(PrinterStatus.Status.AVAILABLE, PrinterReason.WAITING, Severity.INFO));
        // PROCESSING shares the PRINTING reason and OCCUPIED status with the PRINTING bit.
        MAPPINGS.put(WinspoolStatus.PROCESSING,
                map(PrinterStatus.Status.OCCUPIED, PrinterReason.PRINTING, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.INITIALIZING,
                map(PrinterStatus.Status.AVAILABLE, PrinterReason.INITIALIZING, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.WARMING_UP,
                map(PrinterStatus.Status.AVAILABLE, PrinterReason.WARMING_UP, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.TONER_LOW,
                map(PrinterStatus.Status.AVAILABLE, PrinterReason.LOW_MARKER_SUPPLY, Severity.WARNING));

        MAPPINGS.put(WinspoolStatus.NO_TONER,
                map(PrinterStatus.Status.ERROR, PrinterReason.OUT_OF_MARKER_SUPPLY, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.PAGE_PUNT,
                map(PrinterStatus.Status.AVAILABLE, PrinterReason.PAGE_FAILED, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.USER_INTERVENTION,
                map(PrinterStatus.Status.ERROR, PrinterReason.USER_INTERVENTION_NEEDED, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.OUT_OF_MEMORY,
                map(PrinterStatus.Status.ERROR, PrinterReason.OUT_OF_MEMORY, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.DOOR_OPEN, map(PrinterStatus.Status.ERROR, PrinterReason.DOOR_OPEN, Severity.ERROR));

        MAPPINGS.put(WinspoolStatus.SERVER_UNKNOWN,
                map(PrinterStatus.Status.UNKNOWN, PrinterReason.PRINTER_OFFLINE, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.POWER_SAVE,
                map(PrinterStatus.Status.AVAILABLE, PrinterReason.POWER_SAVE, Severity.INFO));
        MAPPINGS.put(WinspoolStatus.SERVER_OFFLINE,
                map(PrinterStatus.Status.UNKNOWN, PrinterReason.SERVER_OFFLINE, Severity.ERROR));
        MAPPINGS.put(WinspoolStatus.DRIVER_UPDATE_NEEDED,
                map(PrinterStatus.Status.AVAILABLE, PrinterReason.DRIVER_UPDATE_NEEDED, Severity.INFO));
    }

    private static WinspoolMapping map(PrinterStatus.Status status,
                                                  PrinterReason reason,
                                                  Severity severity) {
        return new WinspoolMapping(status, reason, severity);
    }

    /**
     * Each call queries the spooler afresh through getStatuses; the same decoded set feeds both
     * the overall status and the reasons, so the two always describe one snapshot.
     */
    public PrinterStatus buildStatus(PrinterInfo printerInfo) {
        WinspoolStatuses winspoolStatuses = getStatuses(printerInfo);

        return new PrinterStatus(resolveStatus(winspoolStatuses),
                convertReasons(winspoolStatuses.getStatuses()));
    }

    /**
     * The printer is looked up by name only, and bits of Status above 26 are dropped because no
     * WinspoolStatus constant covers them.
     */
    private WinspoolStatuses getStatuses(PrinterInfo printerInfo) {
        Winspool.PRINTER_INFO_2 additionalInfo =
                WinspoolUtil.getPrinterInfo2(printerInfo.getPrinterName());
        return WinspoolStatuses.fromBitMask(additionalInfo.Status);
    }

    /**
     * Produces one Reason per set bit, in the EnumSet's bit order. For example, Status
     * 0b10000010000 (PAPER_OUT and PRINTING) gives OUT_OF_PAPER/ERROR followed by PRINTING/INFO.
     */
    private Collection<Reason> convertReasons(Collection<WinspoolStatus> printerWinspoolStatuses) {
        return printerWinspoolStatuses.stream()
                .map(this::convertReason)
                .collect(Collectors.toList());
    }

    private Reason convertReason(WinspoolStatus winspoolStatus) {
        return fromMapping(MAPPINGS.get(winspoolStatus));
    }

    /**
     * Keeps only reason and severity; the mapping's status is used separately by resolveStatus.
     */
    private Reason fromMapping(WinspoolMapping mapping) {
        return new Reason(mapping.reason, mapping.severity);
    }

    /**
     * Used only as the getOrDefault fallback in toMapping, and a new instance is built on each
     * lookup.
     */
    private WinspoolMapping defaultMapping() {
        return map(PrinterStatus.Status.AVAILABLE, PrinterReason.UNKNOWN_ERROR, Severity.INFO);
    }

    private Function<WinspoolStatus, PrinterStatus.Status> toStatus() {
        return w -> toMapping().apply(w).status;
    }

    private Function<WinspoolStatus, WinspoolMapping> toMapping() {
        return w -> MAPPINGS.getOrDefault(w, defaultMapping());
    }

    /**
     * Picks the greatest Status under Status's compareTo, so that ordering decides precedence.
     * With PAPER_OUT and PRINTING set, the choice is between ERROR and OCCUPIED, and whichever
     * compares higher wins. With no bits set the stream is empty and the result is AVAILABLE.
     */
    private PrinterStatus.Status resolveStatus(WinspoolStatuses winspoolStatuses) {
        return winspoolStatuses.getStatuses().stream()
                .map(toStatus())
                .max(PrinterStatus.Status::compareTo)
                .orElse(PrinterStatus.Status.AVAILABLE);
    }

    /**
     * Immutable row of the table: the overall status a bit contributes, plus the reason and
     * severity it reports.
     */
    private static final class WinspoolMapping {
        private final PrinterStatus.Status status;
        private final PrinterReason reason;
        private final Severity severity;

        private WinspoolMapping(PrinterStatus.Status status,
                                PrinterReason reason,
                                Severity severity) {
            this.status = status;
            this.reason = reason;
            this.severity = severity;
        }
    }
}
