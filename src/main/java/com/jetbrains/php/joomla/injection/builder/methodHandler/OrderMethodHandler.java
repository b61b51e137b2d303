/*
 * Frames an "order" call: the prefix restates getType's element, then adds the from and where text
 * and ends with " order by ". The suffix is empty.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public class OrderMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        JDbQueryElement from = query.getFrom();
        JDbQueryElement where = query.getWhere();
        // No separators are added, so select "SELECT *", no from, and where "WHERE x" give "SELECT
        // *WHERE x order by ".
        return getType(query) +
                (from != null ? from.toString() : "") +
                (where != null ? where.toString() : "")
                + " order by ";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        return "";
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "order";
    }
}
