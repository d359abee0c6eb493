package com.velvenia.print.winspool.api;

import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.winspool.WinspoolAPIImpl;
import com.sun.jna.platform.win32.WinspoolUtil;

import io.reactivex.rxjava3.core.Flowable;

import java.util.Arrays;
import java.util.List;

/**
 * The WinspoolAPI is the main entry point from the Winspool wrapper library. The Winspool API is used to query the
 * state of printers on the Windows machine.
 * <p>
 * This interface can be used to build a Flowable stream on which new printer state values can be subscribed or used
 * to query information from the printer by means of the {@link WinspoolAPI#getPrinterInfo()} or
 * {@link WinspoolAPI#getDeviceCapability(Capability)} methods.
 */
public interface WinspoolAPI {

    /**
     * Returns a new instance of the Winspool API.
     *
     * @param printerName The name of the printer.
     * @return The WinspoolAPI instance.
     */
    static WinspoolAPI getInstance(String printerName) {
        // Each call creates a new instance bound to the given printer name.
        return new WinspoolAPIImpl(printerName);
    }

    /**
     * Returns the names of all printers installed on the machine.
     *
     * @return All printer names.
     */
    static List<String> getAllPrinterNames() {
        // The JNA helper enumerates PRINTER_INFO_2 entries and only their printer names are kept.
        // The list returned by toList() is unmodifiable and is empty when no printers are
        // installed.
        return Arrays.stream(WinspoolUtil.getAllPrinterInfo2())
                .map(info -> info.pPrinterName).toList();
    }

    /**
     * Returns a Flowable with all updates to the status of the print jobs of the printer.
     *
     * @return A print job status update flow.
     */
    Flowable<JobUpdate<PrintJobStatus>> subscribeToStatusChanges();

    /**
     * Returns a Flowable with all name updates.
     *
     * @return A name update flow.
     */
    Flowable<JobUpdate<String>> subscribeToNameChanges();

    /**
     * Get a device capability.
     *
     * @param capability The capability to get.
     * @param <ReturnType> The type of the capability value.
     * @return The capability value.
     */
    <ReturnType> ReturnType getDeviceCapability(Capability<ReturnType> capability);

    PrinterInfo getPrinterInfo();

    PrinterStatus getPrinterStatus();

}
