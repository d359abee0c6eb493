/*
 * Records aborted documents in an SQL table and answers whether a given document id and timestamp
 * pair is covered by a later abort. registerAbort inserts a row holding the document id and
 * timestamp as text through the Database. isDocumentAborted selects rows with the same id and a
 * stored timestamp greater than the given one, and reports whether any row came back. Both methods
 * log SQL failures as warnings instead of throwing, and a failed lookup reports the document as
 * not aborted.
 */
package com.velvenia.registry;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.logging.Log;
import com.velvenia.print.TimestampedDocumentId;
import com.velvenia.registry.sql.Database;
import com.velvenia.registry.sql.Manipulation;
import com.velvenia.registry.sql.Query;
import com.velvenia.utils.json.JsonKeyValuePair;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@Singleton
public class AbortDocumentRegistry {
    /**
     * Shared handle through which both the select and the insert are run.
     */
    private final Database database;

    //~ Constants ---------------------------------------------------------------------------------

    private static final String DOCUMENT_ID = "documentId";
    /**
     * Table and column names are spliced into both SQL strings by String.format; only the values
     * go through ? placeholders.
     */
    private static final String TABLE_NAME = "aborted_documents";
    private static final String TIMESTAMP = "timestamp";

    // ~ Constructor -----------------------------------------------------------------------------

    @Inject
    public AbortDocumentRegistry(final Database database) {
        this.database = database;
    }

    // ~ Instance methods ------------------------------------------------------------------------

    public boolean isDocumentAborted(final TimestampedDocumentId timestampedDocumentId) {
        // True only when a stored abort for this document id has a timestamp strictly later than
        // the given one, so an abort recorded at or before the given timestamp counts as not
        // aborted.
        try {
            return database.executeQuery(new IsAbortedQuery(timestampedDocumentId));
        } catch (final SQLException exception) {
            Log.warn(
                    exception,
                    "sql_error",
                    JsonKeyValuePair.kv("operation", "IsAbortedQuery"),
                    JsonKeyValuePair.kv(DOCUMENT_ID, timestampedDocumentId.documentId()));
            // An SQL failure is logged and reported as not aborted, so callers carry on as if no
            // abort existed.
            return false;
        }
    }

    public void registerAbort(final TimestampedDocumentId timestampedDocumentId) {
        // Runs the insert through the same executeQuery entry point used for queries; no lookup
        // for an existing row is made first.
        try {
            database.executeQuery(new AddTimestampedDocumentToBeAborted(timestampedDocumentId));
        } catch (SQLException exception) {
            // Failures are only logged, so the caller gets no signal that the abort was not
            // stored.
            Log.warn(
                    exception,
                    "sql_error",
                    JsonKeyValuePair.kv("operation", "AddTimeStampedDocumentToBeAborted"),
                    JsonKeyValuePair.kv(DOCUMENT_ID, timestampedDocumentId.documentId()));
        }
    }

    /**
     * {@link IsAbortedQuery} retrieves the Boolean value for whether a document has been aborted.
     */
    private static final class IsAbortedQuery implements Query<Boolean> {
        // ~ Instance fields ---------------------------------------------------------------------

        private final TimestampedDocumentId timestampedDocumentId;

        // ~ Constructor -------------------------------------------------------------------------

        public IsAbortedQuery(final TimestampedDocumentId timestampedDocumentId) {
            this.timestampedDocumentId = timestampedDocumentId;
        }

        @Override
        public String getSql() {
            // Yields SELECT * FROM aborted_documents WHERE documentId = ? AND timestamp > ?; with
            // the id bound first and the timestamp second.
            return String.format(
                    "SELECT * FROM %s WHERE %s = ? AND %s > ?;",
                    TABLE_NAME,
                    DOCUMENT_ID,
                    TIMESTAMP
            );
        }

        @Override
        public void addParameters(final PreparedStatement statement) throws SQLException {
            // Both values are bound as text via String.valueOf, matching how the insert stores
            // them.
            statement.setString(1, String.valueOf(timestampedDocumentId.documentId()));
            statement.setString(2, String.valueOf(timestampedDocumentId.timestamp()));
        }

        @Override
        public Boolean retrieve(final ResultSet result) throws SQLException {
            // Only whether a first row exists matters; the row's columns are never read.
            return result.next();
        }
    }

    /**
     * {@link AddTimestampedDocumentToBeAborted} adds a tuple consisting of a document id and an instant
     * from when the abort was issued.
     */
    private static final class AddTimestampedDocumentToBeAborted implements Manipulation {
        // ~ Instance fields ---------------------------------------------------------------------

        private final TimestampedDocumentId toBeInserted;

        // ~ Constructor -------------------------------------------------------------------------

        private AddTimestampedDocumentToBeAborted(final TimestampedDocumentId toBeInserted) {
            this.toBeInserted = toBeInserted;
        }

        @Override
        public String getSql() {
            // Yields INSERT INTO aborted_documents(documentId,timestamp) VALUES(?,?), with the
            // placeholder order matching addParameters.
            return String.format(
                    "INSERT INTO %s(%s,%s) VALUES(?,?)",
                    TABLE_NAME,
                    DOCUMENT_ID,
                    TIMESTAMP
            );
        }

        @Override
        public void addParameters(final PreparedStatement statement) throws SQLException {
            // Calling toString on a null id or timestamp throws NullPointerException before the
            // statement runs.
            statement.setString(1, toBeInserted.documentId().toString());
            statement.setString(2, toBeInserted.timestamp().toString());
        }
    }
}
