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

  private TargetValue<String> myExePath = TargetValue.fixed("");
  private final java.util.List<TargetValue<String>> myParameters = new java.util.ArrayList<>();
  private TargetValue<String> myWorkingDirectory;
  private String myInputFilePath;
  private Object myPtyOptions;

  public void setExePath(@NotNull String exePath) { myExePath = TargetValue.fixed(exePath); }

  public void setExePath(@NotNull TargetValue<String> exePath) { myExePath = exePath; }

  public void addParameter(@NotNull String parameter) { myParameters.add(TargetValue.fixed(parameter)); }

  public void addParameter(@NotNull TargetValue<String> parameter) { myParameters.add(parameter); }

  public void addParameters(@NotNull java.util.List<String> parameters) { for (String parameter : parameters) addParameter(parameter); }

  public void setWorkingDirectory(@NotNull String workingDirectory) { myWorkingDirectory = TargetValue.fixed(workingDirectory); }

  public void setWorkingDirectory(@NotNull TargetValue<String> workingDirectory) { myWorkingDirectory = workingDirectory; }

  public void setInputFile(@NotNull String inputFilePath) { myInputFilePath = inputFilePath; }

  /** Asks for a pseudo-terminal with these options. */
  public void setPtyOptions(Object ptyOptions) { myPtyOptions = ptyOptions; }

  public @NotNull TargetedCommandLine build() {
    return new TargetedCommandLine(myExePath, myParameters, myWorkingDirectory, myInputFilePath, myEnvironment, myPtyOptions);
  }

  /** The environment variables by name. */
  public @NotNull Map<String, TargetValue<String>> getEnvironmentVariables() { return myEnvironment; }
}
