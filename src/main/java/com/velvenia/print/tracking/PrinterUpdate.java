/*
 * Value passed from the tracking task to the device service: the device ids one printer result
 * applies to, the reasons behind it, and the resulting state.
 */
package com.velvenia.print.tracking;

import com.velvenia.device.DeviceId;
import com.velvenia.print.PrinterState;
import com.velvenia.print.StateReason;

import java.util.Collection;
import java.util.Set;

public class PrinterUpdate {

    public final Set<DeviceId> deviceIds;
    public final Collection<StateReason> reasons;
    public final PrinterState state;

    public PrinterUpdate(Set<DeviceId> deviceIds, Collection<StateReason> reasons, PrinterState state) {
        this.deviceIds = deviceIds;
        this.reasons = reasons;
        this.state = state;
    }
}
