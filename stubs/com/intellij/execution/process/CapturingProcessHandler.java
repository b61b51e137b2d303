// Stand-in for the IDE platform's CapturingProcessHandler: runs a process to its end (or a time-out) and returns what it printed.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    addProcessListener(new CapturingProcessAdapter(myOutput));
  }

  public CapturingProcessHandler(@NotNull Process process, @Nullable Charset charset, @Nullable String commandLine) {
    super(process, commandLine, charset);
    addProcessListener(new CapturingProcessAdapter(myOutput));
  }

  public @NotNull ProcessOutput runProcess() {
    startNotify();
    waitFor();
    return myOutput;
  }

  /** Runs the process; one still running after the time-out (in milliseconds, 0 or less: none) is destroyed. */
  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds) { return runProcess(timeoutInMilliseconds, true); }

  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds, boolean destroyOnTimeout) {
    startNotify();
    if (timeoutInMilliseconds <= 0) {
      waitFor();
    }
    else if (!waitFor(timeoutInMilliseconds)) {
      myOutput.setTimeout();
      if (destroyOnTimeout) {
        myProcess.destroyForcibly();
        waitFor(5000);
      }
    }
    return myOutput;
  }

  public @NotNull ProcessOutput runProcessWithProgressIndicator(@NotNull com.intellij.openapi.progress.ProgressIndicator indicator) {
    return runProcessWithProgressIndicator(indicator, -1);
  }

  /** Runs the process until it ends, the indicator is cancelled (the process is then destroyed) or the time-out passes. */
  public @NotNull ProcessOutput runProcessWithProgressIndicator(@NotNull com.intellij.openapi.progress.ProgressIndicator indicator, int timeoutInMilliseconds) {
    startNotify();
    long deadline = timeoutInMilliseconds > 0 ? System.currentTimeMillis() + timeoutInMilliseconds : Long.MAX_VALUE;
    while (!waitFor(50)) {
      if (indicator.isCanceled()) {
        myOutput.setCancelled();
      }
      else if (System.currentTimeMillis() > deadline) {
        myOutput.setTimeout();
      }
      else {
        continue;
      }
      myProcess.destroyForcibly();
      waitFor(5000);
      break;
    }
    return myOutput;
  }
}
