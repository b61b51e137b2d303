/*
 * Root of every message type. Each subclass reports a numeric id and adds its fields to an ordered
 * map through appendParameters, and toString turns that map into a readable line such as
 * (message_id=2004, text="hello"). The key constants name those fields. Ints are stored as plain
 * numbers, strings are quoted and cut to their first line, and string arrays are joined with
 * commas before that cut.
 */
package com.jetbrains.php.debug.zend.messages;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.debug.connection.Message;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class ZendDebugMessage implements Message {
    protected static final String LIFETIME = "lifetime";
    protected static final String TYPE = "type";
    protected static final String BREAKPOINT_ID = "breakpoint_id";
    protected static final String CONDITION = "condition";
    protected static final String FILENAME = "filename";
    protected static final String LINENUMBER = "linenumber";
    protected static final String REQUEST_ID = "request_id";
    protected static final String STATUS = "status";
    protected static final String EXPR = "expr";
    protected static final String MESSAGE_ID = "message_id";
    protected static final String PROTOCOL_ID = "protocol_id";
    protected static final String URI = "uri";
    protected static final String QUERY = "query";
    protected static final String MODE = "mode";
    protected static final String TEXT = "text";
    protected static final String RESULT = "result";
    public static final String VARIABLE = "variable";
    public static final String CWD = "CWD";
    public static final String DEPTH = "depth";
    protected static final String STACK__DEPTH = "stack_depth";
    protected static final String PATH_LENGTH = "path_length";
    protected static final String PATH = "path";
    protected static final String VAR_NAME = "var_name";
    protected static final String VALUE = "value";
    protected static final String VARIABLE_CONTENT = "var_content";
    protected static final String PARAM_1 = "param1";
    protected static final String PARAM_2 = "param2";

    public abstract short getMessageId();

    /**
     * Subclasses call this first so that message_id leads the map and therefore the toString
     * output.
     */
    protected void appendParameters(Map<String, String> parameters) {
        appendParameters(parameters, MESSAGE_ID, getMessageId());
    }

    protected static void appendParameters(Map<String, String> parameters, @NotNull String key, @NotNull String value) {
        // Only the first line is kept, so a value such as "a\nb" is shown as "a". If splitting
        // yields no lines, an empty string is quoted instead.
        final String[] valueLines = StringUtil.splitByLines(value);
        final String onlyLine = valueLines.length > 0 ? valueLines[0] : "";
        parameters.put(key, "\"" + onlyLine + "\"");
    }

    /**
     * Joins the values with commas and no spaces, so {"x","y"} gives x,y. The result is then
     * quoted and cut to its first line by the single-string overload.
     */
    protected static void appendParameters(Map<String, String> parameters, @NotNull String key, String @NotNull ... values) {
        StringBuilder sb = new StringBuilder();
        boolean firstValue = true;
        for (String value : values) {
            if (firstValue) {
                firstValue = false;
            } else {
                sb.append(",");
            }
            sb.append(value);
        }
        appendParameters(parameters, key, sb.toString());
    }

    protected static void appendParameters(Map<String, String> parameters, @NotNull String key, int value) {
        // Ints are stored unquoted.
        parameters.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        // LinkedHashMap keeps insertion order, so entries print in the order appendParameters
        // added them. A key added twice keeps its first position but takes the later value.
        Map<String, String> parameters = new LinkedHashMap<>();
        appendParameters(parameters);
        boolean firstAppend = true;
        for (String parameter : parameters.keySet()) {
            if (firstAppend) {
                firstAppend = false;
            } else {
                sb.append(", ");
            }
            sb.append(parameter);
            sb.append("=");
            sb.append(parameters.get(parameter));
        }
        sb.append(")");
        return sb.toString();
    }
}
