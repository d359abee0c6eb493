/*
 * One step in filling a capabilities builder from a printer-attributes response; implementations
 * change the builder and return nothing.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

public interface CapabilityResolver {
    void resolve(PrinterCapabilitiesBuilder builder, Response response);
}
