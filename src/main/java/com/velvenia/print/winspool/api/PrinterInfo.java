/*
 * Read-only view of a printer's name, port, driver, location and comment.
 */
package com.velvenia.print.winspool.api;

public interface PrinterInfo {

    String getPrinterName();

    String getPortName();

    String getDriverName();

    String getLocation();

    String getComment();

}
