/*
 * Watches a printer's print-job changes on a daemon thread and passes each batch of notify data to
 * a JobNotifyChangesHandler. Fields are registered first with addFieldToMonitor, which records
 * each code in a list and gives it, with its UpdateBuilder, to the handler. startMonitoring then
 * opens the printer, requests a change handle for those fields and starts a loop that waits,
 * fetches, dispatches and frees each batch, closing both handles when the loop ends.
 */
package com.velvenia.print.winspool.job;

import com.velvenia.print.winspool.NotifyOptionsBuilder;
import com.velvenia.print.winspool.UpdateBuilder;
import com.velvenia.print.winspool.Winspool;
import com.velvenia.print.winspool.api.JobUpdate;
import com.velvenia.print.winspool.exceptions.MonitoringFailedException;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.List;

public class JobMonitor {

    private final WinNT.HANDLEByReference phPrinter;
    private final JobNotifyChangesHandler updateHandler;
    private final String printerName;
    private final List<Short> monitoredFields;
    /**
     * Set once the change handle exists; after that, addFieldToMonitor ignores new fields.
     */
    private boolean monitoring = false;
    private final Winspool winspool = Winspool.INSTANCE;
    private final Kernel32 kernel32 = Kernel32.INSTANCE;

    public JobMonitor(JobNotifyChangesHandler updateHandler, String printerName) {
        this.updateHandler = updateHandler;
        this.printerName = printerName;
        phPrinter = new WinNT.HANDLEByReference();
        monitoredFields = new ArrayList<>();
    }

    public <Update extends JobUpdate<?>> void addFieldToMonitor(JobNotifyField fieldType, UpdateBuilder<Update> updateBuilder) {
        // Fields added after start would not be part of the change request, so they are dropped
        // without error.
        if (! monitoring) {
            final short fieldValue = fieldType.getValue();
            monitoredFields.add(fieldValue);
            updateHandler.addType(fieldValue, updateBuilder);
        }
    }

    public void startMonitoring() {
        // The result of OpenPrinter is not checked; a failed open shows up only as an invalid change
        // handle below.
        winspool.OpenPrinter(printerName, phPrinter,
                null);
        short[] fields = buildFieldArray(monitoredFields);
        WinNT.HANDLE changeObject = getChangeObject(fields);

        // A failure, INVALID_HANDLE_VALUE, is reported using the thread's last Win32 error code, so
        // nothing may run between the call and this check; the printer is closed after reading it.
        if (changeObject == null || WinBase.INVALID_HANDLE_VALUE.equals(changeObject)) {
            int error = getLastError();
            winspool.ClosePrinter(phPrinter.getValue());
            throw new MonitoringFailedException(error);
        }

        monitoring = true;
        // The loop ends only through an exception, for example from the handler on an unsupported
        // field; the finally block then releases the change handle and the printer.
        Thread monitorThread = new Thread(() -> {
            try {
                monitorLoop(changeObject, fields);
            } finally {
                winspool.FindClosePrinterChangeNotification(changeObject);
                winspool.ClosePrinter(phPrinter.getValue());
            }
        });
        // Daemon, so the endless wait does not keep the JVM alive.
        monitorThread.setDaemon(true);
        monitorThread.start();
    }

    /**
     * Unboxes the Short list in registration order into the primitive array the notify options
     * take.
     */
    private short[] buildFieldArray(List<Short> list) {
        short[] array = new short[list.size()];

        int i = 0;
        for (short s : list) {
            array[i++] = s;
        }

        return array;
    }

    private WinNT.HANDLE getChangeObject(short[] fields) {
        WinNT.HANDLE handle = phPrinter.getValue();
        // Filter and options are zero; the changes that get reported come from the notify options
        // built from fields.
        int fdwFilter = 0;
        int fdwOptions = 0;
        com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_OPTIONS options = NotifyOptionsBuilder.buildNotifyOptions(fields);

        return winspool.FindFirstPrinterChangeNotification(handle, fdwFilter, fdwOptions, options);
    }

    private void monitorLoop(WinNT.HANDLE changeObject, short[] fields) {
        // Built once from the same fields and reused on every FindNextPrinterChangeNotification
        // call.
        com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_OPTIONS printerNotifyOptions = NotifyOptionsBuilder.buildNotifyOptions(fields);
        WinDef.DWORDByReference pdwChange = new WinDef.DWORDByReference();
        PointerByReference infoPointer = new PointerByReference();

        while (true) {
            // Blocks with no timeout until the change handle is signalled, then fetches the notify
            // info that the next call writes to infoPointer.
            kernel32.WaitForSingleObject(changeObject, WinBase.INFINITE);
            winspool.FindNextPrinterChangeNotification(changeObject, pdwChange, printerNotifyOptions, infoPointer);
            com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_INFO info = Structure.newInstance(
                    com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_INFO.class, infoPointer.getValue());
            // The structure is read into Java memory, but its data items still point into the native
            // buffer, so the handler runs before FreePrinterNotifyInfo.
            info.read();
            updateHandler.handleNotifyInfo(info);
            winspool.FreePrinterNotifyInfo(infoPointer.getValue());
        }
    }

    /**
     * Meaningful only right after a failed Win32 call on the same thread, as used in
     * startMonitoring.
     */
    public int getLastError() {
        return kernel32.GetLastError();
    }

}
