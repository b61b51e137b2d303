// Stand-in for the Node.js plug-in's NodeLocalDebugRunProfileState: a local run state that starts Node.js listening for the debugger on a port.
package com.intellij.javascript.nodejs.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import org.jetbrains.annotations.NotNull;

public interface NodeLocalDebugRunProfileState extends RunProfileState {
  @NotNull ExecutionResult execute(int debugPort) throws ExecutionException;
}
