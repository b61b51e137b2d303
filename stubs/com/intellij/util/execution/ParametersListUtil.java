// Stand-in for the IDE platform's ParametersListUtil: splits a command-line parameter string the way a shell would (quotes group words).
package com.intellij.util.execution;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
  private ParametersListUtil() {
  }

  public static @NotNull List<String> parse(@NotNull String parameterString) { return parse(parameterString, false); }

  public static @NotNull List<String> parse(@NotNull String parameterString, boolean keepQuotes) {
    List<String> params = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean hasToken = false;
    char quote = 0;
    for (int i = 0; i < parameterString.length(); i++) {
      char c = parameterString.charAt(i);
      if (inQuotes) {
        if (c == quote) {
          inQuotes = false;
          if (keepQuotes) current.append(c);
        }
        else if (c == '\\' && i + 1 < parameterString.length() && parameterString.charAt(i + 1) == quote) {
          current.append(quote);
          i++;
        }
        else {
          current.append(c);
        }
      }
      else if (c == '"' || c == '\'') {
        inQuotes = true;
        quote = c;
        hasToken = true;
        if (keepQuotes) current.append(c);
      }
      else if (Character.isWhitespace(c)) {
        if (hasToken) {
          params.add(current.toString());
          current.setLength(0);
          hasToken = false;
        }
      }
      else {
        current.append(c);
        hasToken = true;
      }
    }
    if (hasToken) params.add(current.toString());
    return params;
  }

  public static @NotNull String join(@NotNull List<String> parameters) {
    StringBuilder result = new StringBuilder();
    for (String parameter : parameters) {
      if (result.length() > 0) result.append(' ');
      result.append(parameter.isEmpty() || parameter.contains(" ") || parameter.contains("\t") || parameter.contains("\"") ? "\"" + parameter.replace("\"", "\\\"") + "\"" : parameter);
    }
    return result.toString();
  }
}
