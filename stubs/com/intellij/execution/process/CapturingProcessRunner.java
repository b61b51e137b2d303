// Stand-in for the IDE platform's CapturingProcessRunner: runs a handler's process to its end and returns what it printed.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public class CapturingProcessRunner {
  private final ProcessOutput myOutput = new ProcessOutput();
  private final BaseProcessHandler<?> myHandler;

  public CapturingProcessRunner(@NotNull BaseProcessHandler<?> handler) {
    myHandler = handler;
    handler.addProcessListener(new CapturingProcessAdapter(myOutput));
  }

  public @NotNull ProcessOutput runProcess() {
    myHandler.startNotify();
    myHandler.waitFor();
    return myOutput;
  }
}
