/*
 * Base run configuration that turns the project's PHP interpreter into a runnable command-line
 * state. getState resolves the interpreter through getInterpreter, builds a command with
 * PhpCommandSettingsBuilder, points it at the guessed project directory for local interpreters,
 * and returns a CommandLineState that starts its process only when asked. Subclasses complete the
 * command in fillCommandSettings, which runs inside startProcess, and may supply console filters
 * built from the command's path mapper.
 */
package com.jetbrains.php.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

abstract public class PhpCommandLineRunConfiguration<S extends PhpRunConfigurationSettings> extends
                                                                                            PhpRefactoringListenerRunConfiguration<S> {
  protected PhpCommandLineRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /**
   * Marked final, so subclasses shape the run only through the getInterpreter, fillCommandSettings
   * and getConsoleMessageFilters hooks.
   */
  @Override
  public final RunProfileState getState(final @NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    final Project project = getProject();
    final PhpInterpreter interpreter = getInterpreter(project);
    // Without an interpreter, a headless application gets null instead of an exception, while an
    // IDE session gets an ExecutionException carrying the builder's interpreter-not-found message.
    if (interpreter == null) {
      if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
        return null;
      }
      else {
        throw new ExecutionException(PhpCommandSettingsBuilder.getInterpreterNotFoundError());
      }
    }
    final PhpCommandSettings command = new PhpCommandSettingsBuilder(project, interpreter).build();

    // Only local interpreters get the project directory; for a remote one, or when no project
    // directory is found, the command keeps whatever working directory the builder gave it.
    final VirtualFile file = !interpreter.isRemote() ? ProjectUtil.guessProjectDir(project) : null;

    if (file != null) {
      command.setWorkingDir(PathUtil.toSystemDependentName(file.getPath()));
    }

    CommandLineState result = new CommandLineState(env) {
      @Override
      protected @NotNull ProcessHandler startProcess() throws ExecutionException {
        // Runs at process start, not in getState, so changes made here come after the console
        // filters below were already built. It always receives an empty environment map.
        fillCommandSettings(Collections.<String, String>emptyMap(), command);
        final ProcessHandler processHandler = createProcessHandler(project, command);
        PhpRunUtil.attachProcessOutputDebugDumper(processHandler);
        // Makes the console report the exit code when the process ends.
        ProcessTerminatedListener.attach(processHandler, project);
        return processHandler;
      }
    };

    // The path mapper comes from the command as the builder left it, before fillCommandSettings
    // has run.
    Filter[] filters = getConsoleMessageFilters(project, command.getPathProcessor().createPathMapper(project));
    result.addConsoleFilters(filters);
    return result;
  }

  /**
   * Default reads the project-level interpreter; a null result is handled by getState.
   */
  protected PhpInterpreter getInterpreter(Project project) {
    return PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
  }

  protected Filter[] getConsoleMessageFilters(@NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    return Filter.EMPTY_ARRAY;
  }

  /**
   * Any ExecutionException thrown here propagates out of startProcess.
   */
  protected abstract void fillCommandSettings(@NotNull Map<String, String> envs, @NotNull PhpCommandSettings command)
    throws ExecutionException;
}
