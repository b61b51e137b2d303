/*
 * Frames a "from" call: the prefix is the recorded select element's text followed by " FROM ", and
 * the suffix is empty.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public class FromMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        JDbQueryElement select = query.getSelect();
        // With no select element the prefix is just " FROM ", leading space included.
        return (select != null ? select : "") + " FROM ";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        return "";
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "from";
    }
}
