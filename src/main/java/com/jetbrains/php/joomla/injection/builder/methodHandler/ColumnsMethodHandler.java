/*
 * Builds the text around a "columns" call: an opening parenthesis, preceded by the recorded insert
 * element's text when one exists, and a closing parenthesis as the suffix.
 */
package com.jetbrains.php.joomla.injection.builder.methodHandler;

import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryElement;

import org.jetbrains.annotations.NotNull;

public class ColumnsMethodHandler implements MethodHandler {
    @Override
    @NotNull
    public String getPrefix(JDatabaseQuery query) {
        JDbQueryElement insert = query.getInsert();
        // Without an insert element the prefix is only "(", so it still opens the parenthesis that
        // the suffix closes.
        if (insert != null) {
            return insert + "(";
        }
        return "(";
    }

    @Override
    @NotNull
    public String getSuffix(JDatabaseQuery query) {
        return ")";
    }

    @NotNull
    @Override
    public String getMethodName() {
        return "columns";
    }
}
