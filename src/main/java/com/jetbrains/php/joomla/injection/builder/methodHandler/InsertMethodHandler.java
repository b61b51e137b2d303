/*
 * Frames an "insert" call with a fixed "INSERT INTO " prefix and a suffix that carries the
 * recorded columns and values elements.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public class InsertMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        return "INSERT INTO ";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        JDbQueryElement columns = query.getColumns();
        JDbQueryElement values = query.getValues();

        // The suffix always starts with a space. The values text gets a " values" label only when
        // it is present, so columns "(a)" and values "(1)" give " (a) values(1)".
        return " " + (columns != null ? columns.toString() : "") +
                (values != null ? " values" + values.toString() : "");
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "insert";
    }
}
