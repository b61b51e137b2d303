// Stand-in for the IDE platform's KillableColoredProcessHandler.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class KillableColoredProcessHandler extends ColoredProcessHandler {
  public KillableColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }

  public KillableColoredProcessHandler(@NotNull Process process, @Nullable String commandLine) { super(process, commandLine); }

  public KillableColoredProcessHandler(@NotNull Process process, @Nullable String commandLine, @NotNull Charset charset) { super(process, commandLine, charset); }
}
