// Stand-in for the IDE platform's ProcessHandlerFactory.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class ProcessHandlerFactory {
  private static final ProcessHandlerFactory ourInstance = new ProcessHandlerFactory();

  public static ProcessHandlerFactory getInstance() { return ourInstance; }

  public OSProcessHandler createProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    return new OSProcessHandler(commandLine);
  }
}
