// Stand-in for the IDE platform's ParametersList: the arguments of a command line.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ParametersList implements Cloneable {
  private final List<String> myParameters = new ArrayList<>();

  public void add(@Nullable String parameter) { if (parameter != null) myParameters.add(parameter); }

  public void add(@NotNull String name, @NotNull String value) { myParameters.add(name); myParameters.add(value); }

  /** Adds -Dname=value, replacing an earlier definition of the same property. */
  public void defineProperty(@NotNull String propertyName, @Nullable String propertyValue) {
    String prefix = "-D" + propertyName + "=";
    myParameters.removeIf(p -> p.startsWith(prefix) || p.equals("-D" + propertyName));
    myParameters.add(propertyValue == null ? "-D" + propertyName : prefix + propertyValue);
  }

  public void addAll(String @NotNull ... parameters) { for (String parameter : parameters) add(parameter); }

  public void addAll(@NotNull Collection<String> parameters) { for (String parameter : parameters) add(parameter); }

  public void addAt(int index, @NotNull String parameter) { myParameters.add(index, parameter); }

  public void prepend(@NotNull String parameter) { myParameters.add(0, parameter); }

  public void set(int index, @NotNull String parameter) { myParameters.set(index, parameter); }

  public @Nullable String get(int index) { return index >= 0 && index < myParameters.size() ? myParameters.get(index) : null; }

  public boolean hasParameter(@NotNull String parameter) { return myParameters.contains(parameter); }

  public void replaceOrAppend(@NotNull String parameter, @NotNull String replacement) {
    int index = myParameters.indexOf(parameter);
    if (index < 0) myParameters.add(replacement);
    else myParameters.set(index, replacement);
  }

  /** Adds the arguments of a string split at blanks, keeping quoted parts together. */
  public void addParametersString(@Nullable String parameters) { if (parameters != null) myParameters.addAll(parseToList(parameters)); }

  public @NotNull List<String> getList() { return Collections.unmodifiableList(myParameters); }

  public @NotNull List<String> getParameters() { return getList(); }

  public String @NotNull [] getArray() { return myParameters.toArray(new String[0]); }

  public int getParametersCount() { return myParameters.size(); }

  public boolean isEmpty() { return myParameters.isEmpty(); }

  public void clearAll() { myParameters.clear(); }

  public @NotNull String getParametersString() { return join(myParameters); }

  public static @NotNull String join(@NotNull List<String> parameters) {
    StringBuilder builder = new StringBuilder();
    for (String parameter : parameters) {
      if (builder.length() > 0) builder.append(' ');
      builder.append(parameter.isEmpty() || parameter.contains(" ") || parameter.contains("\t") ? "\"" + parameter.replace("\"", "\\\"") + "\"" : parameter);
    }
    return builder.toString();
  }

  /** Splits the string into arguments the way a shell does: blanks separate, double quotes keep blanks. */
  public static @NotNull String[] parse(@NotNull String string) {
    return parseToList(string).toArray(new String[0]);
  }

  private static @NotNull List<String> parseToList(@NotNull String string) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false;
    boolean any = false;
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (c == '\\' && i + 1 < string.length() && string.charAt(i + 1) == '"') {
        current.append('"');
        i++;
        any = true;
      }
      else if (c == '"') {
        quoted = !quoted;
        any = true;
      }
      else if (!quoted && Character.isWhitespace(c)) {
        if (any) result.add(current.toString());
        current.setLength(0);
        any = false;
      }
      else {
        current.append(c);
        any = true;
      }
    }
    if (any) result.add(current.toString());
    return result;
  }

  @Override
  public ParametersList clone() {
    ParametersList copy = new ParametersList();
    copy.myParameters.addAll(myParameters);
    return copy;
  }

  @Override
  public String toString() { return myParameters.toString(); }
}
