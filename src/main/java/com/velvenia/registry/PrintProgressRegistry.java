package com.velvenia.registry;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.event.ServerTime;
import com.velvenia.logging.Log;
import com.velvenia.print.models.PrintJob;
import com.velvenia.registry.sql.Database;
import com.velvenia.registry.sql.InsertManipulation;
import com.velvenia.registry.sql.Manipulation;
import com.velvenia.registry.sql.Query;
import com.velvenia.registry.sql.UpsertManipulation;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.Builder;
import lombok.Value;
import lombok.With;

/**
 * Stores the progress of one print task per taskId row, so a later read can see how far that task
 * has got.
 */
@Singleton
public final class PrintProgressRegistry {
    //~ Constants ---------------------------------------------------------------------------------

    private static final String TABLE_NAME = "print_progress";
    private static final String TASK_ID = "taskId";
    private static final String DOCUMENTS_DONE = "documentsDone";
    private static final String CURRENT_PART_JOB_ID = "currentPartJobId";
    private static final String PARTS_DONE = "partsDone";
    private static final String TIMESTAMP = "timestamp";
    private final Database database;

    //~ Constructor -------------------------------------------------------------------------------

    @Inject
    public PrintProgressRegistry(final Database database) {
        this.database = database;
    }

    // ~ Query and Manipulation Implementations ----------------------------------------------------

    /**
     * Builds an upsert manipulation from the given taskId and progress object.
     *
     * @param taskId The taskId for which status should be updated / set.
     * @param status The status that should be set.
     * @return A parameterized manipulation set to the given values.
     */
    private static Manipulation toSetStatusManipulation(
            final UUID taskId,
            final Status status
    ) {
        // Every upsert rewrites all progress columns and refreshes the timestamp to the server
        // time of the write.
        final Map<String, InsertManipulation.Value> values = new HashMap<>();
        values.put(DOCUMENTS_DONE, InsertManipulation.Value.of(status.documentsDone));
        values.put(PARTS_DONE, InsertManipulation.Value.of(status.partsDone));
        values.put(TIMESTAMP, InsertManipulation.Value.of(ServerTime.now()));
        // A null job id is written explicitly when there is no current job, so a job id left from
        // an earlier update is cleared rather than kept.
        status.currentPrintJob.ifPresentOrElse(
                (printJob) -> values.put(
                        CURRENT_PART_JOB_ID,
                        InsertManipulation.Value.of(printJob.jobId())),
                () -> values.put(CURRENT_PART_JOB_ID, InsertManipulation.Value.STRING_NULL));
        // The upsert is keyed on taskId, so each task has at most one progress row.
        return new UpsertManipulation(
                PrintProgressRegistry.TABLE_NAME,
                PrintProgressRegistry.TASK_ID,
                InsertManipulation.Value.of(taskId.toString()),
                values);
    }

    public void setStatus(final UUID taskId, final Status status) {
        try {
            database.executeQuery(toSetStatusManipulation(taskId, status));
        } catch (final SQLException e) {
            // A failed write is only logged; the stored progress then stays at its previous value.
            Log.error(e, "sql_error", JsonKeyValuePair.kv("operation", "SetStatusManipulation"),
                    JsonKeyValuePair.kv(TASK_ID, taskId));
        }
    }

    public Status getStatus(final UUID taskId) {
        try {
            return database.executeQuery(new GetProgressQuery(taskId));
        } catch (SQLException e) {
            // Rethrown unchecked, so a database error is not taken for a task that has not started.
            throw new RuntimeException(e);
        }
    }

    /**
     * Retrieves a complete status object from a given taskId.
     */
    private static final class GetProgressQuery implements Query<Status> {
        // ~ Instance fields ---------------------------------------------------------------------

        public UUID taskId;
        // ~ Constructor -------------------------------------------------------------------------

        public GetProgressQuery(final UUID taskId) {this.taskId = taskId;}

        @Override
        public String getSql() {
            return "SELECT * FROM " + TABLE_NAME + " WHERE " + TASK_ID + " = ?";
        }

        @Override
        public void addParameters(final PreparedStatement statement) throws SQLException {
            statement.setString(1, taskId.toString());
        }

        @Override
        public Status retrieve(final ResultSet result) throws SQLException {
            // No stored row is a task that has not started: zero progress and no current job.
            if (!result.next()) {
                return Status.builder()
                        .documentsDone(0)
                        .currentPrintJob(Optional.empty())
                        .partsDone(0)
                        .build();
            }
            // A null job id column maps to an empty Optional, the reverse of the STRING_NULL
            // written by toSetStatusManipulation.
            final String jobId = result.getString(CURRENT_PART_JOB_ID);
            Optional<PrintJob> currentPrintJob = Optional.empty();
            if (jobId != null) {
                currentPrintJob = Optional.of(new PrintJob(jobId));
            }
            return Status.builder()
                    .documentsDone(result.getInt(DOCUMENTS_DONE))
                    .currentPrintJob(currentPrintJob)
                    .partsDone(result.getInt(PARTS_DONE))
                    .build();
        }
    }

    /**
     * Describes the current state of a print process.
     */
    @Value
    @Builder
    @With
    public static class Status {
        /**
         * The number of documents which have been completely sent to the printer.
         */
        public int documentsDone;

        /**
         * The current print job that is in process / has been sent to the printer.
         */
        public Optional<PrintJob> currentPrintJob;

        /**
         * The number of parts that are done.
         */
        public int partsDone;
    }
}
