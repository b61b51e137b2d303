package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public class SelectMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        return "SELECT ";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        JDbQueryElement from = query.getFrom();
        JDbQueryElement order = query.getOrder();

        // The leading space keeps the from text apart from whatever precedes the suffix.
        StringBuilder queryText = new StringBuilder(" " + (from != null ? from.toString() : ""));
        // Iterated without a null check, so getJoins() must return a list here, possibly empty.
        // Each join follows the from text, preceded by a space, and the order text comes last.
        for (JDbQueryElement it : query.getJoins()) {
            queryText.append(" ").append(it.toString());
        }
        queryText.append(order != null ? order.toString() : "");
        return queryText.toString();
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "select";
    }
}
