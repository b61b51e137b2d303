package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.Executor
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 * A state without Node debug support seen as a debuggable one: it runs as it is, so a configurator can only act through the
 * environment of the processes it starts, which it does not see here; the state's own result is passed on.
 */
internal class NodeDebugProgramRunnerDebuggableStateAdapter(private val state: RunProfileState) : NodeDebuggableRunProfileState {
  override fun execute(configurator: CommandLineDebugConfigurator): Promise<ExecutionResult> {
    val result = state.execute(DefaultDebugExecutor.getDebugExecutorInstance(), NodeDebugProgramRunner())
      ?: return Promises.rejectedPromise(IllegalStateException("the run state started nothing"))
    return Promises.resolvedPromise(result)
  }

  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? = state.execute(executor, runner)
}
