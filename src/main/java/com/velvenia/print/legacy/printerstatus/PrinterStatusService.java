/*
 * Passes printer-status requests straight to the injected WinspoolAPI. It adds no caching, mapping
 * or error handling of its own.
 */
package com.velvenia.print.legacy.printerstatus;

import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.winspool.api.WinspoolAPI;

public class PrinterStatusService {
    private final WinspoolAPI winspoolAPI;

    public PrinterStatusService(WinspoolAPI winspoolAPI) {
        this.winspoolAPI = winspoolAPI;
    }

    public PrinterStatus getPrinterStatus() {
        return winspoolAPI.getPrinterStatus();
    }
}
