/*
 * Contract for writing one group of printer capabilities into a builder from a spooler handle.
 */
package com.velvenia.print.legacy.capability;

import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.winspool.api.WinspoolAPI;

public interface CapabilityResolver {

    void resolve(PrinterCapabilitiesBuilder builder, WinspoolAPI winspoolAPI);
}
