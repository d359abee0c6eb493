/*
 * Runs several resolvers in sequence against the same builder and spooler handle, so they act as
 * one resolver.
 */
package com.velvenia.print.legacy.capability;

import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.winspool.api.WinspoolAPI;

import java.util.Collection;
import java.util.List;

class CompositeResolver implements CapabilityResolver {

    private final Collection<CapabilityResolver> resolvers;

    private CompositeResolver(Collection<CapabilityResolver> resolvers) {
        this.resolvers = resolvers;
    }

    static CompositeResolver composedOf(CapabilityResolver... resolvers) {
        // List.of keeps argument order and rejects null entries with NullPointerException.
        return new CompositeResolver(List.of(resolvers));
    }

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, WinspoolAPI winspoolAPI) {
        // An exception from one resolver stops the loop, so later resolvers do not run.
        this.resolvers.forEach(r -> r.resolve(builder, winspoolAPI));
    }
}
