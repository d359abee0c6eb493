/*
 * Tracks the idempotency keys of submitted jobs in an SQLite table, so that a repeated submission
 * can be detected. addSubmissionEntry inserts the key with the current time and returns false when
 * SQLite reports a constraint error. removeSubmissionEntry deletes the key. Any other SQL error
 * from either method is rethrown unchecked.
 */
package com.velvenia.registry;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.registry.sql.Database;
import com.velvenia.registry.sql.InsertManipulation;
import com.velvenia.registry.sql.Manipulation;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.sqlite.SQLiteErrorCode;

@Singleton
public class SubmittedJobsRegistry {
    // ~ Constants ---------------------------------------------------------------------------------

    private static final String TABLE_NAME = "submitted_jobs";
    private final Database database;

    // ~ Constructor -----------------------------------------------------------------------------

    @Inject
    public SubmittedJobsRegistry(final Database database) {this.database = database;}

    // ~ Query and Manipulation Implementations ----------------------------------------------------

    public boolean addSubmissionEntry(String idempotencyKey) {
        try {
            database.executeQuery(getInsertSubmissionManipulation(idempotencyKey));
            return true;
        } catch (SQLException e) {
            // Any error whose code equals SQLITE_CONSTRAINT gives false, not only a duplicate key;
            // with a unique key column, inserting the same key twice returns true and then false.
            if (e.getErrorCode() == SQLiteErrorCode.SQLITE_CONSTRAINT.code) {
                return false;
            }
            // Other database errors are not treated as a duplicate and propagate unchecked.
            throw new RuntimeException(e);
        }
    }

    public void removeSubmissionEntry(String idempotencyKey) {
        try {
            database.executeQuery(getDeleteSubmissionManipulation(idempotencyKey));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static Manipulation getDeleteSubmissionManipulation(String idempotencyKey) {
        return new Manipulation() {
            @Override
            public String getSql() {
                // Deletes every row with this key; a key that is not present deletes nothing and
                // raises no error.
                return "DELETE FROM " + TABLE_NAME + " WHERE idempotencyKey = ?";
            }

            @Override
            public void addParameters(PreparedStatement statement) throws SQLException {
                statement.setString(1, idempotencyKey);
            }
        };
    }

    private static Manipulation getInsertSubmissionManipulation(String idempotencyKey) {
        final Map<String, InsertManipulation.Value> values = new HashMap<>();
        values.put("idempotencyKey", InsertManipulation.Value.of(idempotencyKey));
        // The timestamp is the current wall-clock instant at the moment the insert is built.
        values.put("timestamp", InsertManipulation.Value.of(new Date().toInstant()));
        return new InsertManipulation(TABLE_NAME, values);

    }
}
