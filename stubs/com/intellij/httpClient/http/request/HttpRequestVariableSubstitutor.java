// Stand-in for the HTTP client plug-in's HttpRequestVariableSubstitutor: replaces {{name}} in request text with the variable's value.
package com.intellij.httpClient.http.request;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpRequestVariableSubstitutor {
  private static final Pattern VARIABLE = Pattern.compile("\\{\\{\\s*([^{}\\s]+)\\s*}}");

  private final Map<String, String> myVariables;

  public HttpRequestVariableSubstitutor(@NotNull Map<String, String> variables) { myVariables = variables; }

  /** The substitutor of a project with no environment selected: it knows no variables, so {{name}} stays as written. */
  public static @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull Project project) {
    return new HttpRequestVariableSubstitutor(Map.of());
  }

  public @NotNull String getValue(@NotNull String text) {
    Matcher matcher = VARIABLE.matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String value = myVariables.get(matcher.group(1));
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    matcher.appendTail(result);
    return result.toString();
  }
}
