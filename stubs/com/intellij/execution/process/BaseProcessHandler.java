// Stand-in for the IDE platform's BaseProcessHandler: a process handler over a process it can hand out.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public abstract class BaseProcessHandler<T extends Process> extends ProcessHandler {
  public abstract @NotNull T getProcess();
}
