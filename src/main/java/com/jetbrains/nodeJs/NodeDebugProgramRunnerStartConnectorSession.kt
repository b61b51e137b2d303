/*
 * Turns an execution result into a run content descriptor by asking the runner to start a debug
 * session whose starter builds a Node Chrome debug process. Inside the starter, the session first
 * gets an end logger, then a fresh local VM connection and a file finder for the environment's
 * project are wrapped with the execution result into the process. The process is then handed to
 * the ports handler and to the run profile state before it is returned to the debugger.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.util.Function
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.WipLocalVmConnection
import io.netty.channel.Channel
import com.intellij.execution.runners.ExecutionEnvironment

internal class NodeDebugProgramRunnerStartConnectorSession(
  private val runner: NodeDebugProgramRunner,
  private val environment: ExecutionEnvironment,
  private val state: NodeDebuggableRunProfileState,
  private val channel: Channel,
  private val nodeDebugConfigurator: NodeOptionsVariableDebugConfigurator,
  private val portsHandler: NodeDebugPortsHandler,
) : Function<ExecutionResult, RunContentDescriptor?> {
  override fun `fun`(executionResult: ExecutionResult): RunContentDescriptor? {
    return runner.startSession(environment, state, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess {
        session.addSessionListener(NodeDebugProgramRunnerSessionEndLogger(this))
        val nodeConnection = WipLocalVmConnection()
        val process = NodeChromeDebugProcess(
          session, NodeJSFileFinder(environment.project), nodeConnection,
          executionResult)
        // The ports handler's process is reassigned on every session start, so it always refers to
        // the latest session's process.
        portsHandler.debugProcess = process
        state.configureDebugProcess(process)
        return process
      }
    })
  }
}
