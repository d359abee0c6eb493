/*
 * Turns an IPP state-reason keyword into a reason text plus a severity. The severity comes from
 * the keyword's suffix, and the printer state decides it when no known suffix is present.
 */
package com.velvenia.print.ipp;

import com.hp.jipp.model.PrinterState;
import com.velvenia.print.models.Severity;

import java.util.regex.Pattern;

/**
 * represents the reason of a job or printer being in that state
 */
public class IppReason {
    public final String reason;
    public final Severity severity;

    private IppReason(String reason, Severity severity) {
        this.reason = reason;
        this.severity = severity;
    }

    /**
     * The reason is classified before its suffix is stripped, because classification reads that
     * suffix; e.g. "media-empty-error" gives reason "media-empty" with severity ERROR.
     */
    public static IppReason createInstance(String reason, PrinterState state) {
        Severity severity = classifyReason(reason, state);
        String reasonWithoutSuffix = removeSuffix(reason);
        return new IppReason(reasonWithoutSuffix, severity);
    }

    private static String removeSuffix(String reason) {

        // Only a trailing -error, -warning or -report is removed, so "media-low" is kept whole.
        Pattern suffixes = Pattern.compile("-(error|warning|report)$");
        return suffixes.matcher(reason).replaceAll("");
    }

    private static Severity classifyReason(String reason, PrinterState printerState) {

        // Suffix after the last '-', without the dash itself
        String suffix = reason.contains("-") ? reason.substring(reason.lastIndexOf('-') + 1) : "";

        switch (suffix){
            case "error": return Severity.ERROR;
            case "warning": return Severity.WARNING;
            case "report": return Severity.INFO;
            // Any other last segment, or a reason with no dash, yields ERROR when the printer is
            // stopped and WARNING otherwise; e.g. "media-low" on an idle printer is WARNING.
            default: return printerState.getCode() == PrinterState.Code.stopped ? Severity.ERROR : Severity.WARNING;
        }
    }
}
