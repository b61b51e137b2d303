// Stand-in for the IDE platform's OSProcessHandler: starts a command line as a real process and handles it.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class OSProcessHandler extends BaseOSProcessHandler {
  public OSProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
  }

  public OSProcessHandler(@NotNull Process process, @Nullable String commandLine) { super(process, commandLine, null); }

  public OSProcessHandler(@NotNull Process process, @Nullable String commandLine, @Nullable Charset charset) { super(process, commandLine, charset); }
}
