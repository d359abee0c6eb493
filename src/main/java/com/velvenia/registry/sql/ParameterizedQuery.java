/*
 * Turns SQL with named placeholders written as %(name) into plain JDBC ? placeholders and records
 * which positions each name took. The rewritten text and the position map both come from scanning
 * the original string with the same regex, so the nth match is position n. Callers prepare a
 * statement from getRawQuery and then call set once per name. Every position of that name gets the
 * value, and an unknown name sets nothing.
 */
package com.velvenia.registry.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterizedQuery {
    private static final Pattern PARAMETER_PATTERN = Pattern.compile("%\\(([^)]*)\\)");
    private final String query;
    private final Map<String, List<Integer>> parameterIndexes;

    public ParameterizedQuery(String query){
        this.query = getPreparedQuery(query);
        this.parameterIndexes = getIndexMap(query);
    }

    private String getPreparedQuery(String query) {
        return PARAMETER_PATTERN.matcher(query).replaceAll("?");
    }

    private Map<String, List<Integer>> getIndexMap(String query) {
        final Matcher matcher = PARAMETER_PATTERN.matcher(query);

        final Map<String, List<Integer>> parameterIndexes = new HashMap<>();
        // JDBC positions start at 1; for "a=%(x) or b=%(y) or c=%(x)", x maps to [1, 3] and y to
        // [2].
        int index = 1;
        while (matcher.find()) {
            String parameter = matcher.group(1);
            parameterIndexes
                    .computeIfAbsent(parameter, p -> new ArrayList<>())
                    .add(index);
            index++;
        }

        return parameterIndexes;
    }

    private List<Integer> getIndexes(String parameter) {
        return parameterIndexes.getOrDefault(parameter, List.of());
    }

    public String getRawQuery(){
        return query;
    }

    public void set(PreparedStatement statement, String parameter, String value) throws SQLException {
        for(Integer i : getIndexes(parameter)){
            statement.setString(i, value);
        }
    }

    public void set(PreparedStatement statement, String parameter, int value) throws SQLException {
        for(Integer i : getIndexes(parameter)){
            statement.setInt(i, value);
        }
    }
}
