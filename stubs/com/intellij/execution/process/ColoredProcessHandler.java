// Stand-in for the IDE platform's ColoredProcessHandler: a process handler whose output may carry terminal colour codes (passed on as text).
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class ColoredProcessHandler extends KillableProcessHandler {
  public ColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }

  public ColoredProcessHandler(@NotNull Process process, @Nullable String commandLine) { super(process, commandLine); }

  public ColoredProcessHandler(@NotNull Process process, @Nullable String commandLine, @NotNull Charset charset) { super(process, commandLine, charset); }
}
