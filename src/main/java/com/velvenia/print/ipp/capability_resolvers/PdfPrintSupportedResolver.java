/*
 * Flags PDF printing from the same document-format-supported attribute that MimeTypesResolver
 * copies.
 */
package com.velvenia.print.ipp.capability_resolvers;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrinterCapabilitiesBuilder;

class PdfPrintSupportedResolver implements CapabilityResolver {

    private static final String PDF_MIME_TYPE = "application/pdf";

    @Override
    public void resolve(PrinterCapabilitiesBuilder builder, Response response) {
        var documentsFormatsSupported = response
                .getValues(Tag.printerAttributes, Types.documentFormatSupported);

        // Needs an exact, case-sensitive match with application/pdf, so a value such as
        // "application/PDF" does not count.
        boolean supportsPdfPrint = documentsFormatsSupported.stream()
                .anyMatch(p -> p.equals(PDF_MIME_TYPE));

        builder.withPdfPrintSupported(supportsPdfPrint);
    }
}
