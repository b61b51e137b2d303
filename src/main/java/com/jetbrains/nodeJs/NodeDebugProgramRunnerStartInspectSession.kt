package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.javascript.nodejs.debug.NodeDebugCommandLineConfigurator
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.util.Function
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.WipLocalVmConnection
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.net.InetSocketAddress

/**
 * Node.js was started with the inspector on the debug address: starts the debug session, whose connection attaches to that
 * address (or to its local end when the port is bound into a run target).
 */
internal class NodeDebugProgramRunnerStartInspectSession(
  private val runner: NodeDebugProgramRunner,
  private val configurator: NodeDebugCommandLineConfigurator,
  private val debugAddress: InetSocketAddress,
  private val environment: ExecutionEnvironment,
  private val state: RunProfileState,
  private val configuration: RunProfile,
  private val interpreter: NodeJsInterpreter?,
) : Function<ExecutionResult, Promise<RunContentDescriptor>> {
  override fun `fun`(executionResult: ExecutionResult): Promise<RunContentDescriptor> {
    val addressPromise = runner.getLocalDebugAddress(configurator) ?: Promises.resolvedPromise(debugAddress)
    return addressPromise.then(Function { address ->
      runner.startSession(environment, state, object : XDebugProcessStarter() {
        override fun start(session: XDebugSession): XDebugProcess {
          val connection = WipLocalVmConnection()
          val process = NodeChromeDebugProcess(session, NodeJSFileFinder(environment.project), connection, executionResult)
          (state as? NodeDebuggableRunProfileState)?.configureDebugProcess(process)
          connection.open(address)
          return process
        }
      })
    })
  }
}
