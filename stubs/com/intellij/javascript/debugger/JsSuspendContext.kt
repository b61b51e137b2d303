// Stand-in for the platform's JavaScript debugger suspend context: a VM's pause as the debugger session shows it.
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XSuspendContext
import org.jetbrains.debugger.SuspendContext

class JsSuspendContext(process: JavaScriptDebugProcess<*>, val context: SuspendContext<*>) : XSuspendContext() {
  private val stack = JsExecutionStack(process, context)

  override fun getActiveExecutionStack(): XExecutionStack = stack
}
