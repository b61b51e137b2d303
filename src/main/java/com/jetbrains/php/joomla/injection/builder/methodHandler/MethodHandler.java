/*
 * Maps each query-builder method name to prefix and suffix strings derived from a JDatabaseQuery.
 * The getType default lets a handler start its prefix with the first recorded select, insert,
 * delete or update element.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public interface MethodHandler {
    @NotNull
    String getPrefix(JDatabaseQuery query);

    @NotNull
    String getSuffix(JDatabaseQuery query);

    @NotNull
    String getMethodName();

    @NotNull
    default String getType(JDatabaseQuery query) {
        String answer = "";
        JDbQueryElement select = query.getSelect();
        JDbQueryElement insert = query.getInsert();
        JDbQueryElement delete = query.getDelete();
        JDbQueryElement update = query.getUpdate();
        // The checks run in select, insert, delete, update order and stop at the first non-null
        // element. With none recorded, the result is the empty string.
        if (select != null) {
            answer += select;
        } else if (insert != null) {
            answer += insert;
        } else if (delete != null) {
            answer += delete;
        } else if (update != null) {
            answer += update;
        }
        return answer;
    }
}
