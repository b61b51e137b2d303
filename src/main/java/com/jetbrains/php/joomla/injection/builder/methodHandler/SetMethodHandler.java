/*
 * Frames a "set" call: the prefix is the recorded insert or update element followed by " set ",
 * and the suffix is the where text followed by the order text.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public class SetMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        JDbQueryElement insert = query.getInsert();
        JDbQueryElement update = query.getUpdate();
        // Insert takes precedence when both are recorded. With neither, the prefix is empty and no
        // " set " keyword appears.
        if (insert != null) {
            return insert.toString() + " set ";
        } else if (update != null) {
            return update.toString() + " set ";
        }
        return "";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        return (query.getWhere() != null ? query.getWhere().toString() : "") +
                (query.getOrder() != null ? query.getOrder() : "");
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "set";
    }
}
