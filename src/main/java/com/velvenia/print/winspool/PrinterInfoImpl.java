/*
 * Holds the descriptive settings of one spooler printer: name, port, driver, location and comment.
 * The values are assembled through the nested Builder and cannot be changed afterwards. build
 * performs no checks, so any field the builder never set stays null. WinspoolAPIImpl copies the
 * spooler's strings in as they are.
 */
package com.velvenia.print.winspool;

import com.velvenia.print.winspool.api.PrinterInfo;

final class PrinterInfoImpl implements PrinterInfo {

  private final String printerName;
  private final String portName;
  private final String driverName;
  private final String location;
  private final String comment;

  /**
   * Private, so instances come only from Builder. Values are copied from the builder at this
   * moment, so later builder calls do not change this object.
   */
  private PrinterInfoImpl(Builder builder) {
    printerName = builder.printerName;
    portName = builder.portName;
    driverName = builder.driverName;
    location = builder.location;
    comment = builder.comment;
  }

  @Override
  public String getPrinterName() {
    return printerName;
  }

  @Override
  public String getPortName() {
    return portName;
  }

  @Override
  public String getDriverName() {
    return driverName;
  }

  @Override
  public String getLocation() {
    return location;
  }

  @Override
  public String getComment() {
    return comment;
  }

  /**
   * Each with-method overwrites the previous value and returns the same builder, so calls chain in
   * any order. One builder can build several instances.
   */
  public static final class Builder {

    private String printerName;
    private String portName;
    private String driverName;
    private String location;
    private String comment;

    public Builder withPrinterName(String printerName) {
      this.printerName = printerName;
      return this;
    }

    public Builder withPortName(String portName) {
      this.portName = portName;
      return this;
    }

    public Builder withDriverName(String driverName) {
      this.driverName = driverName;
      return this;
    }

    public Builder withLocation(String location) {
      this.location = location;
      return this;
    }

    public Builder withComment(String comment) {
      this.comment = comment;
      return this;
    }

    public PrinterInfo build() {
      return new PrinterInfoImpl(this);
    }
  }
}
