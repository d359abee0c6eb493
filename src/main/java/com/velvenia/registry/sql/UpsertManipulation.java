/*
 * Builds a SQLite insert-or-update: it inserts every column, and if the search column conflicts
 * with an existing row, it overwrites that row's other columns with the new values. The INSERT
 * text and all parameter binding come from an InsertManipulation over the other values plus the
 * search column, so placeholders and bindings share its sorted order. The ON CONFLICT clause adds
 * no placeholders, so nothing more has to be bound.
 */
package com.velvenia.registry.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class UpsertManipulation implements Manipulation {
    private final String searchColumnName;
    private final Map<String, InsertManipulation.Value> otherValues;
    private final InsertManipulation delegate;

    public UpsertManipulation(String tableName,
                              String searchColumnName,
                              InsertManipulation.Value searchColumnValue,
                              Map<String, InsertManipulation.Value> otherValues) {
        this.searchColumnName = searchColumnName;
        this.otherValues = otherValues;

        final Map<String, InsertManipulation.Value> allValues = new HashMap<>(otherValues);
        allValues.put(searchColumnName, searchColumnValue);
        this.delegate = new InsertManipulation(tableName, allValues);
    }

    @Override
    public String getSql() {
        final List<String> assignments = otherValues.keySet().stream()
                .map(columnName -> String.format("%s=excluded.%s", columnName, columnName))
                .collect(Collectors.toList());

        return String.format("%s ON CONFLICT(%s) DO UPDATE SET %s",
                delegate.getSql(), searchColumnName, String.join(", ", assignments));
    }

    @Override
    public void addParameters(PreparedStatement statement) throws SQLException {
        delegate.addParameters(statement);
    }
}
