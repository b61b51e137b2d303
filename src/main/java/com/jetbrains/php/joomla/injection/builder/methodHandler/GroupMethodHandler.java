/*
 * Frames a "group" call by rebuilding the query parts that come before it and the order part that
 * comes after it. The prefix joins the select, from, joins and where text in that order and ends
 * with " group by ". The suffix holds only the order text.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class GroupMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        JDbQueryElement select = query.getSelect();
        JDbQueryElement from = query.getFrom();
        List<JDbQueryElement> joins = query.getJoins();
        JDbQueryElement where = query.getWhere();

        String prefix = "";
        if (select != null) {
            prefix += select.toString();
        }
        // Joins are separated by ", ", and the other parts are joined with no added spaces, so any
        // spacing has to come from each element's own text. For example, from "FROM a" with no
        // joins or where gives "FROM a group by ".
        prefix += (from != null ? from.toString() : "") +
                (joins != null ? joins.stream().map(com.jetbrains.php.joomla.injection.builder.JDbQueryElement::toString).collect(Collectors.joining(", ")) : "") +
                (where != null ? where.toString() : "") + " group by ";
        return prefix;
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        // Only the order text follows the grouped columns; without an order the suffix is empty.
        String answer = "";
        if (query.getOrder() != null) {
            answer += query.getOrder().toString();
        }
        return answer;
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "group";
    }
}
