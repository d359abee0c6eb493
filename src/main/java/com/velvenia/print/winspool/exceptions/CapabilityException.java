/*
 * Appends the flag to the message; for example, "x" with DUPLEX gives "x: DUPLEX.".
 */
package com.velvenia.print.winspool.exceptions;

import com.velvenia.print.winspool.api.DeviceCapabilityFlag;

public class CapabilityException extends WinspoolException {

    public CapabilityException(String message, DeviceCapabilityFlag flag) {
        super(String.format("%s: %s.", message, flag));
    }

}
