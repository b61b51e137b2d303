/*
 * Runs one Composer command as an external process through a ComposerExecution and blocks until it
 * ends, checking the progress indicator once per second so the user can cancel it. The caller's
 * listener is attached before the process starts, so it receives the process output. The result is
 * packed into ExecutionResult rather than thrown. When the project is already disposed, no process
 * is created and the result reports failure with no exception and no exit code.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.composer.execution.ComposerExecution;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerCommandRunner {

  /**
   * Poll interval: how long each waitFor blocks before the cancel flag is checked again.
   */
  private static final long CHECKING_TIMEOUT_IN_MILLISECONDS = 1000;
  @NotNull private final ComposerExecution myExecution;
  @NotNull private final Project myProject;
  @Nullable private final String myWorkingDir;
  @NotNull private final ProgressIndicator myIndicator;

  public ComposerCommandRunner(@NotNull ComposerExecution execution,
                               @NotNull Project project,
                               @Nullable String workingDir,
                               @NotNull ProgressIndicator indicator) {
    myExecution = execution;
    myProject = project;
    myWorkingDir = workingDir;
    myIndicator = indicator;
  }

  @NotNull
  public ExecutionResult runCommand(@NotNull List<String> commands, @NotNull ProcessListener listener) {
    boolean progressIndicatorCancelled = false;
    ExecutionException exception = null;
    Integer exitCode = null;
    // Skipping a disposed project leaves every result value at its default, so isSuccess returns
    // false.
    if (!myProject.isDisposed()) {
      try {
        final ProcessHandler processHandler =
          myExecution.createProcessHandler(myProject, myWorkingDir, commands, StringUtil.join(commands, " "));
        processHandler.addProcessListener(listener);
        processHandler.startNotify();
        while (true) {
          // True once the process has terminated; false after the one-second timeout while it
          // still runs.
          boolean executionFinished = processHandler.waitFor(CHECKING_TIMEOUT_IN_MILLISECONDS);
          // Cancellation is only acted on while the process still runs; the loop exits right after
          // asking the execution to stop it.
          if (!executionFinished && myIndicator.isCanceled()) {
            progressIndicatorCancelled = true;
            myExecution.cancelProcess(processHandler);
            break;
          }
          else if (executionFinished) {
            break;
          }
        }
        // After a cancel the process may not have ended yet, so the exit code can still be null.
        exitCode = processHandler.getExitCode();
      }
      catch (ExecutionException e) {
        // A failure to create or start the process is returned in the result and leaves exitCode
        // null.
        exception = e;
      }

      // Checked again outside the loop, so a cancel that arrives after the process ended or failed
      // is still reported.
      if (myIndicator.isCanceled()) {
        progressIndicatorCancelled = true;
      }
    }
    return new ExecutionResult(progressIndicatorCancelled, exception, exitCode);
  }

  public static class ExecutionResult {
    public final boolean myProgressIndicatorCancelled;
    @Nullable public final ExecutionException myException;
    @Nullable public final Integer exitCode;

    ExecutionResult(boolean progressIndicatorCancelled, @Nullable ExecutionException exception, @Nullable Integer exitCode) {
      myProgressIndicatorCancelled = progressIndicatorCancelled;
      myException = exception;
      this.exitCode = exitCode;
    }

    public boolean isSuccess() {
      // Success needs all four conditions, e.g. exit code 0 with no exception and no cancel
      // passes, while exit code 1 or a null code fails.
      return myException == null && !myProgressIndicatorCancelled && exitCode != null && exitCode == 0;
    }
  }
}
