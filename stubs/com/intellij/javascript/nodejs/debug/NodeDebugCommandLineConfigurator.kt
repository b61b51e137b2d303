// Stand-in for the Node.js plug-in's NodeDebugCommandLineConfigurator: starts Node.js with the inspector on a loopback port, paused before the first statement.
package com.intellij.javascript.nodejs.debug

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.target.HostPort
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.value.TargetValue
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter

class NodeDebugCommandLineConfigurator private constructor(val debugPort: Int, private val interpreter: NodeJsInterpreter?) : CommandLineDebugConfigurator {
  /** The debug port as bound into a run target; null when the process runs locally. */
  @Volatile
  var debugPortBinding: TargetValue<ResolvedPortBinding>? = null
    private set

  private val inspectOption: String
    get() = "--inspect-brk=127.0.0.1:$debugPort"

  override fun beforeBaseConfiguring(commandLine: GeneralCommandLine) {
    commandLine.parametersList.prepend(inspectOption)
  }

  override fun beforeBaseConfiguring(targetRun: NodeTargetRun, nodeOptions: MutableList<in String>) {
    val local = HostPort("127.0.0.1", debugPort)
    debugPortBinding = TargetValue.create(ResolvedPortBinding(local, local), targetRun.localPortBinding(debugPort))
    nodeOptions.add(inspectOption)
  }

  companion object {
    @JvmStatic
    fun new(debugPort: Int, interpreter: NodeJsInterpreter?): NodeDebugCommandLineConfigurator = NodeDebugCommandLineConfigurator(debugPort, interpreter)
  }
}
