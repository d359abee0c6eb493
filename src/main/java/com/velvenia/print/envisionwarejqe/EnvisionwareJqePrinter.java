/*
 * Adapts one JQE printer family on one server to the Printer interface, identified by a URI of the
 * form scheme:host;encodedFamilyName that the constructor splits into a server host for the api
 * client and a decoded family name. Submitting a job first fetches the family's price info,
 * converts the page count into billable units, enforces the unit cap and the single-copy rule,
 * then streams the document with the computed price. Capabilities come from one format-info query,
 * and status calls answer locally without contacting the server.
 */
package com.velvenia.print.envisionwarejqe;

import com.velvenia.envisionwarejqe.EnvisionwareJqe;
import com.velvenia.envisionwarejqe.PrintJobSettings;
import com.velvenia.envisionwarejqe.PrinterFamilyPriceInfo;
import com.velvenia.print.exceptions.CapabilityException;
import com.velvenia.print.exceptions.ConnectionException;
import com.velvenia.print.exceptions.OperationFailedException;
import com.velvenia.print.models.Color;
import com.velvenia.print.models.Duplex;
import com.velvenia.print.models.MediaSize;
import com.velvenia.print.models.MediaSize.Scale;
import com.velvenia.print.models.MimeType;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobRequest;
import com.velvenia.print.models.PrintJobStatus;
import com.velvenia.print.models.Printer;
import com.velvenia.print.models.PrinterCapabilities;
import com.velvenia.print.models.PrinterStatus;
import com.velvenia.print.models.Scaling;

import io.reactivex.rxjava3.core.Flowable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okio.Okio;
import okio.Source;

import static com.velvenia.print.envisionwarejqe.Converter.convertToColor;
import static com.velvenia.print.envisionwarejqe.Converter.convertToDuplex;

public class EnvisionwareJqePrinter implements Printer {

    private final URI uri;
    private final String printerFamilyName;
    private final EnvisionwareJqe api;

    /**
     * Requires a ';' in the scheme-specific part; the raw form keeps percent-escapes so the family
     * name is decoded exactly once here, reversing the URLEncoder step in
     * EnvisionwareJqePrinterProvider.uriForPrinterFamily. For example
     * envisionware-jqe:jqe.local;Color+A4 gives host jqe.local and family Color A4.
     */
    public EnvisionwareJqePrinter(URI printerUri) {
        this.uri = printerUri;
        String serverHostname;
        {
            // Limit 2 keeps everything after the first ';' as the family part.
            var split = printerUri.getRawSchemeSpecificPart().split(";", 2);
            serverHostname = split[0];
            this.printerFamilyName = URLDecoder.decode(split[1], StandardCharsets.UTF_8);
        }
        this.api = new EnvisionwareJqe(serverHostname);
    }

    /**
     * Sheet pricing rounds pages up to whole sheets at two pages per sheet, then free units are
     * subtracted and the result is clamped at zero: 5 pages gives (5+1)/2 = 3 sheets, and with 1
     * free unit that leaves 2 billable units; 0 pages gives 0.
     */
    private int calculatePriceUnits(PrinterFamilyPriceInfo priceInfo, int pages) {
        int units = switch (priceInfo.getUnit()) {
            case Sheet -> ((pages + 1) / 2);
            case Page -> pages;
        };
        return Math.max((units - priceInfo.getFreeUnits()), 0);
    }

    /**
     * Calls the api on every use and caches nothing, so each submitJob fetches fresh price info.
     */
    public PrinterFamilyPriceInfo getPrinterFamilyPriceInfo() {
        return api.getPrinterFamilyPriceInfo(this.printerFamilyName);
    }

    @Override
    public PrintJob submitJob(PrintJobRequest printJobRequest, PrinterCapabilities printerCapabilities)
            throws OperationFailedException, ConnectionException {

        int pages = printJobRequest.settings.totalPages;
        PrinterFamilyPriceInfo priceInfo = getPrinterFamilyPriceInfo();

        int priceUnits = this.calculatePriceUnits(priceInfo, pages);
        int maxUnits = priceInfo.getMaximumUnits();
        // A maximum of 0 means no cap; otherwise a job whose billable units exceed it is rejected
        // before any document content is opened.
        if (maxUnits != 0 && priceUnits > maxUnits) {
            throw new RuntimeException("Maximum number of units exceeded."); // TODO typed exception
        }
        // Only single-copy jobs are accepted, matching the copies value of 1 sent with the
        // document below.
        if (printJobRequest.settings.numberOfCopies != 1) {
            throw new RuntimeException("Multiple copies is not supported, copies=" + printJobRequest.settings.numberOfCopies); // TODO typed exception
        }
        // Total price is billable units times unit price, e.g. 2 units at 10 per unit gives 20.
        int price = (priceUnits * priceInfo.getPricePerUnit());

        // Both the content stream and its Okio wrapper are closed when the block exits, the Source
        // first; an IOException from these streams is rethrown unchecked.
        try (InputStream is = printJobRequest.media.getContents();
                Source source = Okio.source(is);
        ) {
            String jqePrintJobId = api.submitDocument(
                    new PrintJobSettings(
                            this.printerFamilyName,
                            printJobRequest.name,
                            "VELVENIA", // userGroup
                            printJobRequest.username,
                            price,
                            pages,
                            1) /* numberOfCopies */,
                    source);

            // The returned PrintJob wraps the id string the server gave back for this document.
            return new PrintJob(jqePrintJobId);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public PrinterCapabilities getCapabilities() throws OperationFailedException, ConnectionException, CapabilityException {
        // Format info is fetched once per call and the returned object answers from that snapshot,
        // so the color, size and duplex lists each hold exactly one entry for the family's single
        // configured format.
        var formatInfo = api.getPrinterFamilyFormatInfo(this.printerFamilyName);
        return new PrinterCapabilities() {
            @Override
            public String name() {
                return printerFamilyName;
            }

            @Override
            public String location() {
                return "";
            }

            @Override
            public String info() {
                return "";
            }

            @Override
            public String makeAndModel() {
                return "";
            }

            @Override
            public int pagesPerMinute() {
                return 0;
            }

            @Override
            public int pagesPerMinuteColor() {
                return 0;
            }

            @Override
            public List<Color> colorsSupported() {
                return List.of(convertToColor(formatInfo.getColor()));
            }

            @Override
            public List<MediaSize> mediaSizesSupported() {
                // JQE reports sizes in tenths of a millimetre, so the size is built in that scale
                // rather than being matched to a known paper format.
                var mediaSize = MediaSize.from(Scale.DECI_MILLI_METRES)
                    .width(formatInfo.getWidth())
                    .height(formatInfo.getHeight())
                    .build();
                return List.of(mediaSize);
            }

            @Override
            public List<Duplex> duplexSupported() {
                return List.of(convertToDuplex(formatInfo.getDuplex()));
            }

            @Override
            public String ippVersion() {
                return "";
            }

            @Override
            public Map<String, String> attributes() {
                return Map.of();
            }

            @Override
            public boolean isPdfPrintSupported() {
                return true;
            }

            @Override
            public List<Scaling> scalingModesSupported() {
                return Collections.singletonList(Scaling.NONE);
            }

            @Override
            public List<String> mimeTypes() {
                return List.of(MimeType.PDF.toString(), MimeType.POSTSCRIPT.toString());
            }
        };
    }

    @Override
    public PrinterStatus getStatus() throws OperationFailedException, ConnectionException {
        // Reports AVAILABLE without consulting the server.
        return new PrinterStatus(PrinterStatus.Status.AVAILABLE);
    }

    @Override
    public PrintJobStatus getJobStatus(PrintJob printJob) throws OperationFailedException, ConnectionException {
        // TODO query JQE for status of job
        return new PrintJobStatus(PrintJobStatus.Status.DONE);
    }

    @Override
    public Flowable<PrintJobStatus> getJobStatus$(PrintJob printJob) throws OperationFailedException, ConnectionException {
        // Flowable.just evaluates getJobStatus immediately at call time, then emits that single
        // status and completes.
        return Flowable.just(getJobStatus(printJob));
    }
}
