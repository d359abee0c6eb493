/*
 * Names a printer to be tracked by its URI, which is tagged for log context.
 */
package com.velvenia.print.model;

import com.velvenia.model.LogContextAttribute;

import java.net.URI;

public class TrackPrinter {
    @LogContextAttribute("printerUri")
    public final URI printerUri;

    public TrackPrinter(URI printerUri) {
        this.printerUri = printerUri;
    }
}
