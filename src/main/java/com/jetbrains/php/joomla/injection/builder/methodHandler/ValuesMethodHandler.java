/*
 * Frames a "values" call in parentheses, restating the insert and columns text before it when both
 * are recorded.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public class ValuesMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        JDbQueryElement insert = query.getInsert();
        JDbQueryElement columns = query.getColumns();
        // Both elements are required; otherwise the prefix falls back to "(". For example, insert
        // "INSERT INTO t" and columns "(a)" give "INSERT INTO t (a) VALUES (".
        if (insert != null && columns != null) {
            return insert + " " + columns + " VALUES (";
        }
        return "(";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        return ")";
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "values";
    }
}
