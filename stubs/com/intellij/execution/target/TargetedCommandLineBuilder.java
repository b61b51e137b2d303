// Stand-in for the IDE platform's TargetedCommandLineBuilder: a command line for a run target whose values may be known only on the target.
package com.intellij.execution.target;

import com.intellij.execution.target.value.TargetValue;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class TargetedCommandLineBuilder {
  private final Map<String, TargetValue<String>> myEnvironment = new LinkedHashMap<>();

  public void addEnvironmentVariable(@NotNull String name, @NotNull TargetValue<String> value) { myEnvironment.put(name, value); }

  public void addEnvironmentVariable(@NotNull String name, @NotNull String value) { myEnvironment.put(name, TargetValue.fixed(value)); }

  /** The environment variables by name. */
  public @NotNull Map<String, TargetValue<String>> getEnvironmentVariables() { return myEnvironment; }
}
