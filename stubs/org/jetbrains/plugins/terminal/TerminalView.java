// Stand-in for the terminal plug-in's TerminalView: the project's terminal sessions (one widget each, no tool window).
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class TerminalView implements Disposable {
  private final List<ShellTerminalWidget> myWidgets = new CopyOnWriteArrayList<>();

  public TerminalView(@NotNull Project project) {
    Disposer.register(project, this);
  }

  public static @NotNull TerminalView getInstance(@NotNull Project project) {
    return project.getService(TerminalView.class);
  }

  /** Starts the runner's process in a new terminal widget. */
  public void createNewSession(@NotNull AbstractTerminalRunner<?> terminalRunner) {
    createNewSession(terminalRunner, null);
  }

  public void createNewSession(@NotNull AbstractTerminalRunner<?> terminalRunner, @Nullable TerminalTabState tabState) {
    // Uses only the tab state's working directory; its tab name is ignored, as no tabs exist.
    ShellTerminalWidget widget = terminalRunner.createTerminalWidget(this, tabState == null ? null : tabState.myWorkingDirectory, true);
    myWidgets.add(widget);
  }

  /** The sessions opened so far, oldest first. */
  public @NotNull List<ShellTerminalWidget> getWidgets() { return List.copyOf(myWidgets); }

  @Override
  public void dispose() { myWidgets.clear(); }
}
