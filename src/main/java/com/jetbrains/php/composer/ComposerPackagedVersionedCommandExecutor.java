/*
 * Base for Composer commands that target one package at an optional version. execute runs doRun
 * inside a modal progress task that the user can cancel, and the description combines the action
 * name, the package name and the version, using the default version when none was given.
 */
package com.jetbrains.php.composer;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.actions.ComposerCommandExecutor;
import com.jetbrains.php.composer.addDependency.ComposerPackage;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ComposerPackagedVersionedCommandExecutor extends ComposerCommandExecutor {

  @NotNull
  protected final String myPackageName;
  protected final String myVersion;

  protected ComposerPackagedVersionedCommandExecutor(@NotNull Project project,
                                                     @NotNull String packageName,
                                                     String version,
                                                     String dir,
                                                     @Nullable String commandLineOptions,
                                                     @NotNull ComposerExecution execution,
                                                     @NotNull ComposerActionStatistics statistics,
                                                     boolean logCommand) {
    super(project, dir, commandLineOptions, execution, statistics, logCommand, false);
    myPackageName = packageName;
    myVersion = version;
  }

  @Override
  public void execute() {
    // The true argument makes the modal task cancellable; it blocks the IDE until doRun returns.
    Task.Modal task = new Task.Modal(myProject, getProgressTitle(), true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        ComposerPackagedVersionedCommandExecutor.this.doRun(indicator);
      }
    };

    ProgressManager.getInstance().run(task);
  }

  protected @NotNull
  @Nls String getPresentableCommandDescription() {
    return PhpBundle.message("framework.composer.0.1.version.2", getActionName(), myPackageName, getPresentableVersion());
  }

  private String getPresentableVersion() {
    // Only null is replaced by the default version; an empty string is passed through unchanged.
    return StringUtil.notNullize(myVersion, ComposerPackage.getDefaultVersion());
  }
}
