/*
 * Spooler-backed implementation of the printer API for one named printer. The constructor reads
 * the printer's settings once and builds capability queries and status building on them. It also
 * starts a job monitor that feeds document-name and status changes into the shared changes
 * handler. Later calls only read from these parts. Capability lookups query the spooler live,
 * status is rebuilt on each call from the cached settings, and both subscriptions return flows
 * from the handler. Name or port changes made after construction are not seen.
 */
package com.velvenia.print.winspool;

import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.winspool.api.Capability;
import com.velvenia.print.winspool.api.JobUpdate;
import com.velvenia.print.winspool.api.PrinterInfo;
import com.velvenia.print.winspool.api.WinspoolAPI;
import com.velvenia.print.winspool.job.JobMonitor;
import com.velvenia.print.winspool.job.JobNotifyChangesHandler;
import com.velvenia.print.winspool.job.JobNotifyField;
import com.velvenia.print.winspool.printer.NameUpdateBuilder;
import com.velvenia.print.winspool.printer.PrinterStatusBuilder;
import com.velvenia.print.winspool.status.StatusUpdateBuilder;
import com.sun.jna.platform.win32.Winspool.PRINTER_INFO_2;
import com.sun.jna.platform.win32.WinspoolUtil;

import io.reactivex.rxjava3.core.Flowable;

public class WinspoolAPIImpl implements WinspoolAPI {

  private final WinspoolCapabilities winspoolCapabilities;
  private final JobNotifyChangesHandler jobNotifyChangesHandler;
  private final PrinterInfo printerInfo;
  private final PrinterStatusBuilder printerStatusBuilder;

  public WinspoolAPIImpl(String printerName) {
    // This must run first: the capabilities object below is built from its result, read back
    // through getPrinterInfo.
    this.printerInfo = buildPrinterInfo(printerName);
    this.winspoolCapabilities = new WinspoolCapabilities(getPrinterInfo());
    this.printerStatusBuilder = new PrinterStatusBuilder();
    this.jobNotifyChangesHandler = new JobNotifyChangesHandler();

    // Both fields are registered before startMonitoring. The monitor is kept in no field, so
    // nothing in this class stops it later.
    JobMonitor monitor = new JobMonitor(jobNotifyChangesHandler, printerName);
    monitor.addFieldToMonitor(JobNotifyField.DOCUMENT, new NameUpdateBuilder());
    monitor.addFieldToMonitor(JobNotifyField.STATUS, new StatusUpdateBuilder());
    monitor.startMonitoring();
  }

  private PrinterInfo buildPrinterInfo(String printerName) {
    PRINTER_INFO_2 printerInfo = WinspoolUtil.getPrinterInfo2(printerName);
    return new PrinterInfoImpl.Builder()
            .withComment(printerInfo.pComment)
            .withDriverName(printerInfo.pDriverName)
            .withPortName(printerInfo.pPortName)
            .withLocation(printerInfo.pLocation)
            .withPrinterName(printerInfo.pPrinterName)
            .build();
  }

  @Override
  public Flowable<JobUpdate<PrintJobStatus>> subscribeToStatusChanges() {
    return jobNotifyChangesHandler.getFlowable(JobNotifyField.STATUS);
  }

  @Override
  public Flowable<JobUpdate<String>> subscribeToNameChanges() {
    return jobNotifyChangesHandler.getFlowable(JobNotifyField.DOCUMENT);
  }

  @Override
  public <ReturnType> ReturnType getDeviceCapability(Capability<ReturnType> capability) {
    return winspoolCapabilities.getCapability(capability);
  }

  @Override
  public PrinterInfo getPrinterInfo() {
    return printerInfo;
  }

  @Override
  public PrinterStatus getPrinterStatus() {
    return printerStatusBuilder.buildStatus(printerInfo);
  }

}
