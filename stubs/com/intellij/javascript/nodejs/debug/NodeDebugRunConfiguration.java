// Stand-in for the Node.js plug-in's NodeDebugRunConfiguration: a run configuration whose Node.js process can be debugged.
package com.intellij.javascript.nodejs.debug;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;

public interface NodeDebugRunConfiguration extends RunConfiguration {
  /** The interpreter the configuration runs; null when none is set and none can be found. */
  NodeJsInterpreter getInterpreter();

  /** Whether the user gave the debug host and port (the debugger then attaches there). */
  default boolean hasConfiguredDebugAddress() { return false; }
}
