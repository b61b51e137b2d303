// Stand-in for the platform's JavaScriptDebugConfiguration: a JavaScript debug run configuration's debugger options.
package com.intellij.javascript.debugger.execution

interface JavaScriptDebugConfiguration {
  /** Whether the debugger stops at the first line of each script. */
  val isUseFirstLineBreakpoints: Boolean
}
