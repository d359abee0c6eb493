/*
 * Works out which scaling modes to offer from print-scaling-supported and the left-margin values.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;
import com.velvenia.print.models.Scaling;

import java.util.ArrayList;
import java.util.List;

public class ScalingModeResolver implements CapabilityResolver {
    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        // The list is built in a fixed order: IGNORE first, then FILL, then NONE, each only when
        // its check passes.
        var supportedModes = new ArrayList<Scaling>();

        // Scaling.IGNORE is always reported as supported
        supportedModes.add(Scaling.IGNORE);

        var scalingModes = response.getValues(Tag.printerAttributes, Types.printScalingSupported);

        // E.g. modes [auto, fill, none] with left margins [0, 300] give IGNORE, FILL, NONE;
        // without a 0 margin, FILL is dropped.
        if (this.isFillSupported(scalingModes, response)) {
            supportedModes.add(Scaling.FILL);
        }

        if (this.isNoneSupported(scalingModes)) {
            supportedModes.add(Scaling.NONE);
        }

        // Auto and Fit are not added
        builder.withScalingModesSupported(supportedModes);
    }

    private boolean isFillSupported(List<String> scalingModes, Response response) {
        var supportsFillScalingMode = scalingModes.contains("fill");

        /* Fill additionally requires that zero margins are supported */
        var marginsSupported = response.getValues(Tag.printerAttributes, Types.mediaLeftMarginSupported);
        // Only left margins are checked, and contains(0) matches when a value equals the boxed
        // Integer 0.
        var supportsZeroMargins = marginsSupported.contains(0);

        return supportsFillScalingMode && supportsZeroMargins;
    }

    private boolean isNoneSupported(List<String> scalingModes) {
        return scalingModes.contains("none");
    }
}
