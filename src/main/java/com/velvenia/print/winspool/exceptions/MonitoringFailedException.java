/*
 * Start of monitoring failed; for example, error code 5 is shown as 0x00000005.
 */
package com.velvenia.print.winspool.exceptions;

public class MonitoringFailedException extends WinspoolException {

    public MonitoringFailedException(int errorCode) {
        super(String.format("Monitoring failed with error code 0x%08x.", errorCode));
    }

}
