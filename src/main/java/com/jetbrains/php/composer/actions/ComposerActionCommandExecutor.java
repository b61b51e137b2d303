/*
 * Base for Composer command executors started from actions. execute queues a cancellable task that
 * always runs in the background; the task shows the subclass's title and runs the inherited doRun.
 * WithConfig takes a composer.json file, uses its parent folder as the working directory, and
 * keeps the file for subclasses.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ComposerActionCommandExecutor extends ComposerCommandExecutor {

  protected ComposerActionCommandExecutor(@NotNull Project project, String dir, @NotNull ComposerExecution execution,
                                          @Nullable String commandLineOptions,
                                          @Nullable ComposerActionStatistics actionStatistics,
                                          boolean reportInEventLog, boolean isLogCommand) {
    super(project, dir, commandLineOptions, execution, actionStatistics,
          reportInEventLog, isLogCommand);
  }

  @Override
  public void execute() {
    // The true argument makes the task cancellable from its progress indicator.
    Task.Backgroundable task = new Task.Backgroundable(myProject, getTaskTitle(), true, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        doRun(indicator);
      }
    };
    // queue returns without waiting, so execute finishes before the command has run.
    task.queue();
  }

  @Nls(capitalization = Nls.Capitalization.Title)
  @NotNull
  protected abstract String getTaskTitle();

  public static abstract class WithConfig extends ComposerActionCommandExecutor {

    @NotNull
    protected final VirtualFile myComposerJson;

    protected WithConfig(@NotNull Project project, @NotNull ComposerExecution execution,
                         @NotNull VirtualFile composerJson, @Nullable String commandLineOptions,
                         @Nullable ComposerActionStatistics actionStatistics,
                         boolean reportInEventLog, boolean isLogCommand) {
      // The working directory is the folder holding composer.json; for /app/composer.json it is
      // /app. The file must have a parent.
      super(project, composerJson.getParent().getPath(), execution,
            commandLineOptions, actionStatistics, reportInEventLog, isLogCommand);
      myComposerJson = composerJson;
    }
  }
}
