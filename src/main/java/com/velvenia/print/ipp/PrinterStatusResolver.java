/*
 * Contract for deriving a printer status from the IPP printer state and its classified reasons; an
 * empty result means no status was derived.
 */
package com.velvenia.print.ipp;

import com.hp.jipp.model.PrinterState;
import com.velvenia.print.models.PrinterStatus;

import java.util.List;
import java.util.Optional;

public interface PrinterStatusResolver {
    Optional<PrinterStatus> resolve(PrinterState printerState, List<IppReason> printerReasons);
}
