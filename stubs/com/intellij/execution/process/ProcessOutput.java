// Stand-in for the IDE platform's ProcessOutput: what a finished process printed and its exit code.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private int myExitCode;
  private boolean myTimeout;
  private boolean myCancelled;

  public ProcessOutput() { }

  public ProcessOutput(int exitCode) { myExitCode = exitCode; }

  public ProcessOutput(@NotNull String stdout, @NotNull String stderr, int exitCode, boolean timeout, boolean cancelled) {
    myStdout.append(stdout);
    myStderr.append(stderr);
    myExitCode = exitCode;
    myTimeout = timeout;
    myCancelled = cancelled;
  }

  public synchronized void appendStdout(@NotNull String text) { myStdout.append(text); }

  public synchronized void appendStderr(@NotNull String text) { myStderr.append(text); }

  public synchronized @NotNull String getStdout() { return myStdout.toString(); }

  public synchronized @NotNull String getStderr() { return myStderr.toString(); }

  public @NotNull List<String> getStdoutLines() { return lines(getStdout()); }

  public @NotNull List<String> getStderrLines() { return lines(getStderr()); }

  private static @NotNull List<String> lines(@NotNull String text) {
    // Empty lines between others are kept in this stub; the platform's getStdoutLines drops them.
    return text.isEmpty() ? List.of() : Arrays.asList(text.split("\r?\n"));
  }

  public int getExitCode() { return myExitCode; }

  public void setExitCode(int exitCode) { myExitCode = exitCode; }

  public boolean isTimeout() { return myTimeout; }

  public void setTimeout() { myTimeout = true; }

  public boolean isCancelled() { return myCancelled; }

  public void setCancelled() { myCancelled = true; }

  /** Ended by itself with exit code 0. */
  public boolean checkSuccess(@NotNull com.intellij.openapi.diagnostic.Logger logger) {
    if (myTimeout || myCancelled || myExitCode != 0) {
      logger.info("Process failed: exit code " + myExitCode + (myTimeout ? ", timed out" : "") + "\n" + getStderr());
      return false;
    }
    return true;
  }
}
