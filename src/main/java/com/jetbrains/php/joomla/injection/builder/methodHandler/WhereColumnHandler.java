/*
 * Frames a "where" call: the prefix is getType's element, then the from text, then " where ". The
 * suffix is empty.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public class WhereColumnHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        JDbQueryElement from = query.getFrom();
        // Nothing separates getType's text from the from text, and a missing from adds nothing,
        // which leaves just the statement element followed by " where ".
        return getType(query) +
                (from != null ? from.toString(): "") +
                " where ";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        return "";
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "where";
    }
}
