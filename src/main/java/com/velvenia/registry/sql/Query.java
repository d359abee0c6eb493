/*
 * A parameterized command run as a query, which maps its result set to a T.
 */
package com.velvenia.registry.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface Query<T> extends Manipulation {
    T retrieve(ResultSet resultSet) throws SQLException;
}
