// Stand-in for the IDE platform's RunAnythingCommandProvider: runs a typed command line as a process in the context's folder, with its output in a run console.
package com.intellij.ide.actions.runAnything.activity;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.actions.runAnything.RunAnythingAction;
import com.intellij.ide.actions.runAnything.RunAnythingCache;
import com.intellij.ide.actions.runAnything.RunAnythingUtil;
import com.intellij.ide.actions.runAnything.commands.RunAnythingCommandCustomizer;
import com.intellij.ide.actions.runAnything.handlers.RunAnythingCommandHandler;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.execution.ParametersListUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;

public abstract class RunAnythingCommandProvider extends RunAnythingProviderBase<String> {
  @Override
  public void execute(@NotNull DataContext dataContext, @NotNull String value) {
    VirtualFile workDirectory = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    Executor executor = RunAnythingAction.EXECUTOR_KEY.getData(dataContext);
    Project project = RunAnythingUtil.fetchProject(dataContext);
    if (workDirectory == null) workDirectory = project.getBaseDir();
    else if (!workDirectory.isDirectory()) workDirectory = workDirectory.getParent();
    runCommand(workDirectory, value, executor != null ? executor : DefaultRunExecutor.getRunExecutorInstance(), dataContext);
  }

  @Override
  public @NotNull String getCommand(@NotNull String value) { return value; }

  /**
   * No icon in this stub; the platform's provider gives the Run Anything icon.
   */
  @Override
  public @Nullable Icon getIcon(@NotNull String value) { return null; }

  /**
   * Runs the command line (split as a shell would) in the folder: the output goes to the console of the first registered command
   * handler that takes the command, or a plain one, shown in a run tab; the command is remembered in the project's history.
   */
  public static void runCommand(@Nullable VirtualFile workDirectory, @NotNull String commandString, @NotNull Executor executor,
                                @NotNull DataContext dataContext) {
    Project project = RunAnythingUtil.fetchProject(dataContext);
    List<String> history = RunAnythingCache.getInstance(project).getState().getCommands();
    history.remove(commandString);
    history.add(commandString);

    dataContext = RunAnythingCommandCustomizer.customizeContext(dataContext);
    GeneralCommandLine commandLine = new GeneralCommandLine(ParametersListUtil.parse(commandString))
      .withWorkDirectory(workDirectory == null ? null : workDirectory.getPath());
    RunAnythingCommandHandler handler = RunAnythingCommandHandler.getMatchedHandler(project, commandString);
    TextConsoleBuilder builder = handler != null ? handler.getConsoleBuilder(project) : null;
    ConsoleView console = (builder != null ? builder : TextConsoleBuilderFactory.getInstance().createBuilder(project)).getConsole();
    try {
      OSProcessHandler processHandler = new OSProcessHandler(commandLine);
      long creationTime = System.currentTimeMillis();
      console.attachToProcess(processHandler);
      processHandler.addProcessListener(new ProcessAdapter() {
        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          String custom = handler != null ? handler.getProcessTerminatedCustomOutput(creationTime) : null;
          console.print(custom != null ? custom : "\nProcess finished with exit code " + event.getExitCode() + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
        }
      });
      RunContentManager.getInstance(project)
        .showRunContent(executor, new RunContentDescriptor(console, processHandler, console.getComponent(), commandString));
      processHandler.startNotify();
    }
    catch (ExecutionException e) {
      RunAnythingUtil.LOG.warn(e);
      console.print(e.getMessage() + "\n", ConsoleViewContentType.ERROR_OUTPUT);
    }
  }
}
