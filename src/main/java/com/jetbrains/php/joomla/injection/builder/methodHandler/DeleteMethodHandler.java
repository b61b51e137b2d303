/*
 * Frames a "delete" call with a fixed "DELETE " prefix and a suffix built from the query's
 * recorded from, where and order elements.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;

import org.jetbrains.annotations.NotNull;

public class DeleteMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        return "DELETE ";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        // After one leading space, the parts follow in from, where, order sequence, and each
        // absent part adds an empty string rather than "null".
        return " " +
                (query.getFrom() != null ? query.getFrom() : "") +
                (query.getWhere() != null ? query.getWhere() : "") +
                (query.getOrder() != null ? query.getOrder() : "");
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "delete";
    }
}
