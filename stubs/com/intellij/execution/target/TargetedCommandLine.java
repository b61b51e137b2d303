// Stand-in for the IDE platform's TargetedCommandLine: a command line whose words are known on the run target once resolved.
package com.intellij.execution.target;

import com.intellij.execution.target.value.TargetValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TargetedCommandLine {
  private final TargetValue<String> myExePath;
  private final List<TargetValue<String>> myParameters;
  private final TargetValue<String> myWorkingDirectory;
  private final String myInputFilePath;
  private final Map<String, TargetValue<String>> myEnvironment;
  private final Object myPtyOptions;

  TargetedCommandLine(@NotNull TargetValue<String> exePath,
                      @NotNull List<TargetValue<String>> parameters,
                      @Nullable TargetValue<String> workingDirectory,
                      @Nullable String inputFilePath,
                      @NotNull Map<String, TargetValue<String>> environment,
                      @Nullable Object ptyOptions) {
    myExePath = exePath;
    myParameters = List.copyOf(parameters);
    myWorkingDirectory = workingDirectory;
    myInputFilePath = inputFilePath;
    myEnvironment = new LinkedHashMap<>(environment);
    myPtyOptions = ptyOptions;
  }

  /** The executable and its parameters as the target sees them, once every value is known there. */
  public @NotNull Promise<List<String>> collectCommands() {
    AsyncPromise<List<String>> result = new AsyncPromise<>();
    List<TargetValue<String>> all = new ArrayList<>();
    all.add(myExePath);
    all.addAll(myParameters);
    collect(all, 0, new ArrayList<>(), result);
    return result;
  }

  private static void collect(List<TargetValue<String>> values, int index, List<String> done, AsyncPromise<List<String>> result) {
    if (index == values.size()) {
      result.setResult(done);
      return;
    }
    values.get(index).getTargetValue()
      .onSuccess(value -> {
        done.add(value);
        collect(values, index + 1, done, result);
      })
      .onError(result::setError);
  }

  /** The working folder on the target (waits for it to be known), or null. */
  public @Nullable String getWorkingDirectory() {
    return myWorkingDirectory == null ? null : resolve(myWorkingDirectory);
  }

  /** The environment variables with their target values. */
  public @NotNull Map<String, String> getEnvironmentVariables() {
    Map<String, String> result = new LinkedHashMap<>();
    for (Map.Entry<String, TargetValue<String>> entry : myEnvironment.entrySet()) {
      result.put(entry.getKey(), resolve(entry.getValue()));
    }
    return result;
  }

  public @Nullable String getInputFilePath() { return myInputFilePath; }

  /** Terminal options when the process wants a pseudo-terminal, otherwise null. */
  public @Nullable Object getPtyOptions() { return myPtyOptions; }

  private static String resolve(TargetValue<String> value) {
    try {
      return value.getTargetValue().blockingGet(0, TimeUnit.SECONDS);
    }
    catch (TimeoutException | ExecutionException e) {
      throw new IllegalStateException("The target value is not known yet: " + e.getMessage(), e);
    }
  }
}
