/*
 * Builds a Get-Job-Attributes request for one job that asks only for its state and state reasons,
 * and converts the reply into a status plus the reason strings. The converter maps the IPP job
 * state onto four coarse statuses and falls back to ERROR.
 */
package com.velvenia.print.ipp.requests;

import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Operation;
import com.hp.jipp.model.Types;
import com.velvenia.print.ipp.transport.Response;
import com.velvenia.print.models.PrintJob;
import com.velvenia.print.models.PrintJobStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class PrintJobStatusRequest extends OperationRequest<PrintJobStatus> {

    public PrintJobStatusRequest(final PrintJob printJob) {
        // The stored job id must parse as a decimal int, otherwise the constructor throws
        // NumberFormatException.
        addAttributes(Tag.operationAttributes,
                Types.jobId.of(Integer.parseInt(printJob.jobId())),
                Types.requestingUserName.of("Velvenia"),
                Types.requestedAttributes.of(Types.jobState.getName(), Types.jobStateReasons.getName())
        );
    }

    @Override
    public Operation getOperation() {
        return Operation.getJobAttributes;
    }

    @Override
    public Function<Response, PrintJobStatus> getResponseConverter() {
        return new Converter();
    }

    private static class Converter implements Function<Response, PrintJobStatus> {

        @Override
        public PrintJobStatus apply(final Response response) {
            return new PrintJobStatus(getStatus(response), getMessages(response));
        }

        private PrintJobStatus.Status getStatus(final Response response) {
            // A reply without a job-state attribute yields ERROR instead of failing.
            return response.getValue(Tag.jobAttributes, Types.jobState)
                    .map(this::getStatus)
                    .orElse(PrintJobStatus.Status.ERROR);
        }

        private PrintJobStatus.Status getStatus(final JobState state) {
            return switch (state.getCode()) {
                case JobState.Code.pending, JobState.Code.pendingHeld -> PrintJobStatus.Status.QUEUED;
                case JobState.Code.processing, JobState.Code.processingStopped -> PrintJobStatus.Status.IN_PROGRESS;
                case JobState.Code.completed -> PrintJobStatus.Status.DONE;
                // Any other state, such as canceled or aborted, is reported as ERROR; for example,
                // pending-held gives QUEUED and processing-stopped gives IN_PROGRESS.
                default -> PrintJobStatus.Status.ERROR;
            };
        }

        private List<String> getMessages(final Response response) {
            // Copies the job-state-reasons values into a fresh list.
            return new ArrayList<>(response.getValues(Tag.jobAttributes, Types.jobStateReasons));
        }
    }
}
