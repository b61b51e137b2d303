// Stand-in for the IDE platform's ProcessEvent: what a process handler tells its listeners.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventObject;

public class ProcessEvent extends EventObject {
  private final String myText;
  private final int myExitCode;

  public ProcessEvent(@NotNull ProcessHandler source) { this(source, null, 0); }

  public ProcessEvent(@NotNull ProcessHandler source, @Nullable String text) { this(source, text, 0); }

  public ProcessEvent(@NotNull ProcessHandler source, int exitCode) { this(source, null, exitCode); }

  private ProcessEvent(@NotNull ProcessHandler source, @Nullable String text, int exitCode) {
    super(source);
    myText = text;
    myExitCode = exitCode;
  }

  public @NotNull ProcessHandler getProcessHandler() { return (ProcessHandler)getSource(); }

  public String getText() { return myText; }

  public int getExitCode() { return myExitCode; }
}
