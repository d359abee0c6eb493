/*
 * Builds a parameterized INSERT for one table from a column-to-value map and binds each value to
 * its placeholder. The map is copied into a TreeMap, so the column names in the SQL and the order
 * of the bound values both follow sorted key order. getSql and addParameters depend on that shared
 * order to match each ? with its value. Value wraps one typed setter call, and its sneaky-throw
 * wrapper lets that call run inside a stream lambda.
 */
package com.velvenia.registry.sql;

import com.codepoetics.protonpack.StreamUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;

public class InsertManipulation implements Manipulation {
    private final String tableName;
    private final Map<String, Value> values;

    public InsertManipulation(String tableName, Map<String, Value> values) {
        this.tableName = tableName;
        this.values = new TreeMap<>(values);
    }

    public String getSql() {
        final String columnNames = String.join(", ", values.keySet());
        final String valuePlaceholders = String.join(", ", Collections.nCopies(values.size(), "?"));

        // Columns a, b, c on table t give INSERT INTO t(a, b, c) VALUES(?, ?, ?).
        return String.format("INSERT INTO %s(%s) VALUES(%s)", tableName, columnNames, valuePlaceholders);
    }

    public void addParameters(PreparedStatement statement) throws SQLException {
        StreamUtils.zipWithIndex(values.values().stream())
                .forEach(i -> i.getValue().setParameterWithSneakyThrow(statement, (int) i.getIndex() + 1));
    }

    public interface Value {
        Value STRING_NULL = (s, index) -> s.setNull(index, Types.VARCHAR);

        static Value of(boolean value) {
            return (s, index) -> s.setBoolean(index, value);
        }

        static Value of(int value) {
            return (s, index) -> s.setInt(index, value);
        }

        static Value of(String value) {
            return (s, index) -> s.setString(index, value);
        }

        static Value of(Instant instant) {
            // Instants are stored as their ISO-8601 text from toString.
            return of(instant.toString());
        }

        void setParameter(PreparedStatement statement, int index) throws SQLException;

        @SneakyThrows(SQLException.class)
        default void setParameterWithSneakyThrow(PreparedStatement statement, int index) {
            setParameter(statement, index);
        }
    }
}
