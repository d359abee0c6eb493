/*
 * A command whose placeholders are filled in on a prepared statement before it runs.
 */
package com.velvenia.registry.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface Manipulation extends Command {
    void addParameters(PreparedStatement statement) throws SQLException;
}
