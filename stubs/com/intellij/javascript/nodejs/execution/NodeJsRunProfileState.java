// Stand-in for the Node.js plug-in's run state: starts node with the script, with what a debugger configurator adds, and shows its output.
package com.intellij.javascript.nodejs.execution;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class NodeJsRunProfileState implements NodeDebuggableRunProfileState {
  private final NodeJsRunConfiguration myConfiguration;
  private final NodeJsLocalInterpreter myInterpreter;
  private final ExecutionEnvironment myEnvironment;

  public NodeJsRunProfileState(@NotNull NodeJsRunConfiguration configuration, @NotNull NodeJsLocalInterpreter interpreter,
                               @NotNull ExecutionEnvironment environment) {
    myConfiguration = configuration;
    myInterpreter = interpreter;
    myEnvironment = environment;
  }

  @Override
  public @NotNull Promise<ExecutionResult> execute(@NotNull CommandLineDebugConfigurator configurator) {
    try {
      return Promises.resolvedPromise(start(configurator));
    }
    catch (ExecutionException e) {
      return Promises.rejectedPromise(e);
    }
  }

  /** A plain run, without a debugger. */
  @Override
  public ExecutionResult execute(Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
    return start(new CommandLineDebugConfigurator() { });
  }

  private ExecutionResult start(CommandLineDebugConfigurator configurator) throws ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath(myInterpreter.getInterpreterSystemDependentPath());
    commandLine.withWorkDirectory(myConfiguration.getEffectiveWorkingDirectory());
    configurator.beforeBaseConfiguring(commandLine);
    commandLine.addParameter(myConfiguration.getScriptPath());
    commandLine.getParametersList().addParametersString(myConfiguration.getParameters());
    configurator.afterBaseConfiguring(commandLine);
    KillableColoredProcessHandler handler = new KillableColoredProcessHandler(commandLine);
    ConsoleViewImpl console = new ConsoleViewImpl(myEnvironment.getProject(), true);
    console.attachToProcess(handler);
    handler.startNotify();
    return new DefaultExecutionResult(console, handler);
  }
}
