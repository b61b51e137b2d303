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
        // Any of these may be null, and the join list may be null or empty. Each absent part
        // contributes an empty string.
        JDbQueryElement select = query.getSelect();
        JDbQueryElement from = query.getFrom();
        List<JDbQueryElement> joins = query.getJoins();
        JDbQueryElement where = query.getWhere();

        String prefix = "";
        if (select != null) {
            prefix += select.toString();
        }
        // Joins are joined with ", " and placed directly between from and where, with no separator
        // on either side.
        prefix += (from != null ? from.toString() : "") +
                (joins != null ? joins.stream().map(com.jetbrains.php.joomla.injection.builder.JDbQueryElement::toString).collect(Collectors.joining(", ")) : "") +
                (where != null ? where.toString() : "");
        return prefix;
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        // Built from the same elements, in the same order and with the same null handling, as the
        // prefix.
        String answer = "";
        if (query.getSelect() != null) {
            answer += query.getSelect().toString();
        }
        answer += (query.getFrom() != null ? query.getFrom().toString() : "") +
                (query.getJoins() != null ? query.getJoins().stream().map(com.jetbrains.php.joomla.injection.builder.JDbQueryElement::toString).collect(Collectors.joining(", ")) : "") +
                (query.getWhere() != null ? query.getWhere().toString() : "");
        return answer;
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "group";
    }
}
