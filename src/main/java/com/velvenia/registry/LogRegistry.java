/*
 * Stores log entries as JSON text in an SQL table and hands them out in batches. addLogEntry
 * inserts one row per entry. getNextBatch flags up to 50 rows with next_batch=1 and then reads
 * back every flagged row, and clearMarkedLogs deletes the flagged rows, so the expected order is
 * getNextBatch, process the entries, then clearMarkedLogs. Rows flagged but not cleared stay
 * marked and come back in the next batch, which can then hold more than 50 rows. The constructor
 * also publishes itself to a static field so code outside injection can reach it through
 * getInstance.
 */
package com.velvenia.registry;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.logging.LogEntry;
import com.velvenia.registry.sql.Database;
import com.velvenia.registry.sql.InsertManipulation;
import com.velvenia.registry.sql.Manipulation;
import com.velvenia.registry.sql.Query;
import com.velvenia.utils.json.JsonUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

@Singleton
public class LogRegistry {
    // ~ Constants ---------------------------------------------------------------------------------

    private static final String TABLE_NAME = "log_entries_v2";
    private final Database database;

    /**
     * Set once by the constructor; stays null until the first instance is built.
     */
    private static LogRegistry INSTANCE = null;

    // ~ Constructor -----------------------------------------------------------------------------

    /**
     * Guice construction. Registers this object as the instance returned by
     * {@link LogRegistry#getInstance}; throws an {@link IllegalStateException} if
     * {@link LogRegistry} is constructed a second time.
     *
     * @param database The database holding the log entries.
     */
    @Inject
    public LogRegistry(final Database database) {
        // A second construction throws, so the static instance keeps pointing at the first object
        // built.
        if (INSTANCE != null) {
            throw new IllegalStateException("LogRegistry constructed twice.");
        }
        this.database = database;
        INSTANCE = this;
    }

    // ~ Query and Manipulation Implementations ----------------------------------------------------

    /**
     * Retrieves all log entries marked for the next batch.
     */
    private static class GetLogsQuery implements Query<List<JsonObject>> {

        @Override
        public String getSql() {
            // Reads every flagged row, not only the ones flagged by the latest update.
            return "SELECT * FROM " + TABLE_NAME + " WHERE next_batch=1;";
        }

        @Override
        public void addParameters(final PreparedStatement statement) {
        }

        @Override
        public List<JsonObject> retrieve(final ResultSet resultSet) throws SQLException {
            List<JsonObject> lines = new ArrayList<>();

            while (resultSet.next()) {
                // Each row's json column is parsed back into a JsonObject, in whatever order the
                // database returns the rows.
                lines.add(JsonUtils.fromJsonString(resultSet.getString("json")));
            }

            return lines;
        }
    }

    /**
     * Only the json column is supplied to the insert.
     */
    private static Manipulation getInsertLogEntryManipulation(LogEntry logEntry) {
        return new InsertManipulation(
                TABLE_NAME,
                Map.of("json", InsertManipulation.Value.of(logEntry.toJson().toString()))
        );
    }

    /**
     * Retrieves the current log registry or null if no instance of it has been created.
     */
    @Nullable
    public static LogRegistry getInstance() {
        return INSTANCE;
    }

    public void addLogEntry(final LogEntry logEntry) {
        try {
            database.executeQuery(getInsertLogEntryManipulation(logEntry));
        } catch (SQLException e) {
            // SQL failures surface as an unchecked RuntimeException wrapping the SQLException.
            throw new RuntimeException(e);
        }
    }

    public void clearMarkedLogs() {
        try {
            database.executeQuery("DELETE FROM " + TABLE_NAME + " WHERE next_batch=1;");
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<JsonObject> getNextBatch() {
        try {
            // LIMIT 50 without ORDER BY leaves the choice of rows to the database; the subquery
            // names log_entries_v2 literally instead of using TABLE_NAME.
            database.executeQuery("UPDATE " + TABLE_NAME + " SET next_batch=1 WHERE id IN (SELECT id FROM log_entries_v2 LIMIT 50)");
            return database.executeQuery(new GetLogsQuery());
        } catch (SQLException e) {
            // Any SQL failure, in either the update or the read, yields an empty batch instead of
            // the rethrow used by the other methods.
            return List.of();
        }
    }
}
