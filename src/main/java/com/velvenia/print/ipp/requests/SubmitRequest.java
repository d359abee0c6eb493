/*
 * Builds a Print-Job request that carries the document and its print settings, and reads the new
 * job's id from the reply. The constructor appends job metadata to the operation group seeded by
 * the base class. It then converts the settings into job attributes: five that are always sent,
 * and a scaling attribute sent only when its own check allows. The stored media is returned by
 * getMedia so the document travels with the request.
 */
package com.velvenia.print.ipp.requests;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Operation;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.convert.ColorAttribute;
import com.velvenia.print.ipp.convert.ConditionalModelAttribute;
import com.velvenia.print.ipp.convert.CopiesAttribute;
import com.velvenia.print.ipp.convert.DuplexAttribute;
import com.velvenia.print.ipp.convert.MediaColAttribute;
import com.velvenia.print.ipp.convert.ModelAttribute;
import com.velvenia.print.ipp.convert.PageRangesAttribute;
import com.velvenia.print.ipp.convert.ScalingAttribute;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.Media;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobRequest;
import com.velvenia.print.models.PrinterCapabilities;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SubmitRequest extends OperationRequest<PrintJob> {

    private final Media media;

    public SubmitRequest(final PrintJobRequest jobRequest, final PrinterCapabilities capabilities) {
        this.media = jobRequest.media;
        // Order matters: the base constructor has already created the operation group, so these
        // attributes land after charset, language and printer-uri, and the job group is created
        // second.
        addOperationAttributes(jobRequest);
        addJobAttributes(jobRequest.settings, capabilities);
    }

    /**
     * Attribute fidelity is set to true, which under IPP asks the printer to reject the job
     * instead of ignoring attributes it cannot honor; the document format comes from the media's
     * MIME type.
     */
    private void addOperationAttributes(final PrintJobRequest jobRequest) {
        addAttributes(Tag.operationAttributes,
                Types.jobName.of(jobRequest.name),
                Types.ippAttributeFidelity.of(true),
                Types.requestingUserName.of(jobRequest.username),
                Types.documentName.of(jobRequest.name),
                Types.documentFormat.of(jobRequest.media.getMimeType().toString())
        );
    }

    private void addJobAttributes(final PrintJobRequest.Settings settings, PrinterCapabilities capabilities) {
        addAttributes(Tag.jobAttributes, asAttributes(settings, capabilities));
    }

    private List<Attribute<?>> asAttributes(final PrintJobRequest.Settings settings, final PrinterCapabilities capabilities) {
        // Required attributes come before conditional ones; if two converters produce the same
        // attribute name, the later value replaces the earlier one at its original position.
        return Stream.of(
                getRequiredAttributes(settings, capabilities),
                getConditionalAttributes(settings))
                .flatMap(a -> a)
                .map(ModelAttribute::getAttribute)
                .collect(Collectors.toList());
    }

    private Stream<ModelAttribute<?>> getRequiredAttributes(final PrintJobRequest.Settings settings, final PrinterCapabilities
            capabilities) {
        return Stream.of(
                new CopiesAttribute(settings.numberOfCopies),
                new MediaColAttribute(settings.mediaSize, settings.margins, capabilities),
                new DuplexAttribute(settings.duplex),
                new ColorAttribute(settings.color),
                new PageRangesAttribute(settings.totalPages)
        );
    }

    /**
     * The identity map only retypes the filtered stream as ModelAttribute so it matches the return
     * type.
     */
    private Stream<ModelAttribute<?>> getConditionalAttributes(final PrintJobRequest.Settings settings) {
        return Stream.of(new ScalingAttribute(settings.scaling))
                .filter(ConditionalModelAttribute::shouldSet)
                .map(a -> a);
    }

    @Override
    public Duration getTimeout() {
        // Replaces the base 10-second default with five minutes for this request, which carries
        // the whole document.
        return Duration.of(5, ChronoUnit.MINUTES);
    }

    @Override
    public Operation getOperation() {
        return Operation.printJob;
    }

    @Override
    public Optional<Media> getMedia() {
        return Optional.of(media);
    }

    @Override
    public Function<Response, PrintJob> getResponseConverter() {
        return response -> {
            // A reply without a job-id throws NoSuchElementException; the integer id is kept in
            // its string form.
            String jobId = response.getValue(Tag.jobAttributes, Types.jobId).orElseThrow().toString();
            return new PrintJob(jobId);
        };
    }
}
