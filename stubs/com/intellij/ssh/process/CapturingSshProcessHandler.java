// Stand-in for the IDE platform's CapturingSshProcessHandler: collects a remote command's output and exit code.
package com.intellij.ssh.process;

import com.intellij.execution.process.CapturingProcessHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class CapturingSshProcessHandler extends CapturingProcessHandler {
  public CapturingSshProcessHandler(@NotNull SshExecProcess process, @Nullable Charset charset, @Nullable String commandLine) {
    super(process, charset, commandLine);
  }
}
