/*
 * Frames an "update" call with a fixed "update " prefix and a suffix rebuilt from the recorded
 * joins, set, where and order elements.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class UpdateMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        return "update ";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        List<JDbQueryElement> joins = query.getJoins();
        JDbQueryElement set = query.getSet();
        JDbQueryElement where = query.getWhere();
        JDbQueryElement order = query.getOrder();
        // After a leading space come the joins (separated by ", "), then set, where and order.
        // Single spaces sit before where and before order even when those are absent, so a query
        // with none of these parts yields three spaces.
        return " " +
                (joins != null ? joins.stream().map(JDbQueryElement::toString).collect(Collectors.joining(", ")) : "") +
                (set != null ? set : "") +
                " " +
                (where != null ? where : "") +
                " " +
                (order != null ? order : "");
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "update";
    }
}
