// Stand-in for the terminal plug-in's AbstractTerminalRunner: starts a shell process and connects a terminal widget to it.
package org.jetbrains.plugins.terminal;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.jediterm.terminal.TtyConnector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTerminalRunner<T extends Process> {
  protected final Project myProject;

  protected AbstractTerminalRunner(@NotNull Project project) { myProject = project; }

  public abstract T createProcess(@Nullable String directory) throws Exception;

  protected abstract ProcessHandler createProcessHandler(T process);

  public abstract @NotNull TtyConnector createTtyConnector(@NotNull T process);

  public abstract @NotNull String getTerminalConnectionName(@NotNull T process);

  protected @Nullable String getCurrentWorkingDir(@Nullable TerminalTabState state) {
    return state == null ? null : state.myWorkingDirectory;
  }

  /** Starts the process in the directory, connects a new widget to it and starts its process handler. */
  public @NotNull ShellTerminalWidget createTerminalWidget(@NotNull Disposable parent, @Nullable String currentWorkingDirectory,
                                                           boolean deferSessionStartUntilUiShown) {
    // Starts at once, ignoring deferSessionStartUntilUiShown, which in the plug-in waits until the
    // widget is first shown.
    ShellTerminalWidget widget = new ShellTerminalWidget(parent);
    try {
      T process = createProcess(currentWorkingDirectory);
      ProcessHandler handler = createProcessHandler(process);
      widget.start(createTtyConnector(process));
      handler.startNotify();
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot start the terminal: " + e.getMessage(), e);
    }
    return widget;
  }
}
