/*
 * Wraps job attributes in a successful IPP response packet and passes it through the response
 * converter of a PrintJobStatusRequest for job "7". The tests check how each IPP job-state maps
 * onto PrintJobStatus.Status and that job-state-reasons are kept as strings.
 */
package com.velvenia.print.ipp.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Status;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.requests.PrintJobStatusRequest;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobStatus;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The IPP job states and reasons that tracking a print job rests on.
 */
class PrintJobStatusConversionTest {

    /**
     * Groups may be empty; the packet's status is always successful-ok, so only the attributes
     * decide the result.
     */
    static PrintJobStatus convert(AttributeGroup... groups) {
        IppPacket packet = new IppPacket(Status.successfulOk, 1, groups);
        return new PrintJobStatusRequest(new PrintJob("7")).getResponseConverter().apply(new Response(packet));
    }

    static PrintJobStatus.Status status(JobState state) {
        // The response carries a single job-attributes group holding only a job-state, with no
        // reasons.
        return convert(AttributeGroup.groupOf(Tag.jobAttributes, Types.jobState.of(state))).status();
    }

    @Test
    void mapsJobStatesToStatuses() {
        assertEquals(PrintJobStatus.Status.QUEUED, status(JobState.pending));
        assertEquals(PrintJobStatus.Status.QUEUED, status(JobState.pendingHeld));
        assertEquals(PrintJobStatus.Status.IN_PROGRESS, status(JobState.processing));
        // A stopped job still counts as in progress rather than as an error.
        assertEquals(PrintJobStatus.Status.IN_PROGRESS, status(JobState.processingStopped));
        assertEquals(PrintJobStatus.Status.DONE, status(JobState.completed));
        // Canceled jobs are reported as ERROR just like aborted ones, not as DONE.
        assertEquals(PrintJobStatus.Status.ERROR, status(JobState.canceled));
        assertEquals(PrintJobStatus.Status.ERROR, status(JobState.aborted));
    }

    @Test
    void keepsTheReasonsAndCountsAMissingStateAsError() {
        PrintJobStatus status = convert(AttributeGroup.groupOf(Tag.jobAttributes,
                Types.jobState.of(JobState.aborted), Types.jobStateReasons.of("document-format-error")));
        // Reasons come back as their keyword strings, in a list.
        assertEquals(List.of("document-format-error"), status.ippReasons());
        // With no groups there is no job-state at all, and that case also comes out as ERROR.
        assertEquals(PrintJobStatus.Status.ERROR, convert().status());
    }
}
