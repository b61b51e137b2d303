// Stand-in for the IDE platform's CommandLineState: a run state that starts a process and shows it in a console with filters.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;
  private final List<Filter> myFilters = new ArrayList<>();

  protected CommandLineState(@Nullable ExecutionEnvironment environment) { myEnvironment = environment; }

  public ExecutionEnvironment getEnvironment() { return myEnvironment; }

  protected abstract @NotNull ProcessHandler startProcess() throws ExecutionException;

  public void addConsoleFilters(Filter... filters) { myFilters.addAll(List.of(filters)); }

  protected @Nullable ConsoleView createConsole(@NotNull Executor executor) throws ExecutionException {
    ConsoleViewImpl console = new ConsoleViewImpl(myEnvironment.getProject(), false);
    for (Filter filter : myFilters) console.addMessageFilter(filter);
    return console;
  }

  @Override
  public @NotNull ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
    ProcessHandler processHandler = startProcess();
    ConsoleView console = createConsole(executor);
    if (console != null) console.attachToProcess(processHandler);
    return new DefaultExecutionResult(console, processHandler);
  }
}
