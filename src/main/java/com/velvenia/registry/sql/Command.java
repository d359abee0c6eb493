package com.velvenia.registry.sql;

/**
 * General type representing an SQL statement. It should only be an SQL string with a list
 * of non-mandatory parameters.
 */
public interface Command {
    /**
     * Returned text is executed as-is; implementations that bind values do so by also implementing
     * Manipulation.
     */
    String getSql();
}
