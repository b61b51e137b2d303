package com.jetbrains.nodeJs

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.util.Function
import com.intellij.util.text.SemVer
import org.jetbrains.concurrency.Promise

/**
 * Once the interpreter's version is known, starts the run with the debug connector preloaded.
 */
internal class NodeDebugProgramRunnerStartWithConnector(
  private val runner: NodeDebugProgramRunner,
  private val interpreter: NodeJsInterpreter,
  private val state: RunProfileState,
  private val environment: ExecutionEnvironment,
) : Function<SemVer, Promise<RunContentDescriptor>> {
  override fun `fun`(version: SemVer): Promise<RunContentDescriptor> {
    return runner.runWithDebuggerConnector(runner.adapt(state), environment, version)
  }
}
