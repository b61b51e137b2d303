/*
 * Runs Composer's licenses command for a config file and prints the result in verbose form.
 * doPerformAction builds an executor with DEFAULT_VERBOSE_COMMAND_LINE_OPTIONS and runs it.
 * createExecutor always records statistics under the LICENSES action and returns a WithConfig
 * subclass with the command name, log summaries and titles. The rerun generator keeps only the
 * config path and calls createExecutor again.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerLicensesAction extends ComposerAbstractAction {

  /**
   * Public constant that gives the action's identifier as a string, so other code can refer to
   * this action by name.
   */
  @NonNls
  public static final String ID = "ComposerLicensesAction";

  @Override
  protected void doPerformAction(final @NotNull Project project, final @NotNull VirtualFile configFile, @NotNull String placeForStatistics) {
    ComposerCommandExecutor executor = createExecutor(
      project,
      ComposerDataService.getInstance(project).getComposerExecution(),
      configFile,
      ComposerOptionsManager.DEFAULT_VERBOSE_COMMAND_LINE_OPTIONS,
      placeForStatistics
    );
    executor.execute();
  }

  /**
   * Unlike the install variant, placeForStatistics is required here, so every run, reruns
   * included, creates a statistics record.
   */
  protected static @NotNull ComposerCommandExecutor createExecutor(final @NotNull Project project,
                                                                 @NotNull ComposerExecution execution,
                                                                 final @NotNull VirtualFile configFile,
                                                                 final @Nullable String commandLineOptions,
                                                                 @NotNull String placeForStatistics) {
    ComposerActionStatistics statistics = ComposerActionStatistics.create(ComposerActionStatistics.Action.LICENSES, placeForStatistics);
    // The two flags passed here are the reverse of the first run in the install action: false,
    // then true for the log-command flag.
    return new ComposerActionCommandExecutor.WithConfig(project, execution, configFile, commandLineOptions, statistics, false, true) {
      @Override
      protected @NotNull List<@NlsSafe String> getBasicCommand() {
        return Collections.singletonList("licenses");
      }

      @Override
      protected ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        // The path is captured instead of the VirtualFile, so a later rerun looks the file up
        // again and reports it if it has been deleted.
        String configFilePath = configFile.getPath();
        return createExecutorGenerator(myExecution, configFilePath, commandLineOptions);
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Successfully listed licenses for ")
          .appendFileLink(myComposerJson, myProject).appendText(".");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Composer failed to list licenses for ")
          .appendFileLink(myComposerJson, myProject).appendText(".");
      }

      @Override
      protected @Nls String getProgressTitle() {
        return PhpBundle.message("listing.licenses");
      }

      // Returns a literal string, not a bundle message as the titles above do.
      @Override
      protected @NlsSafe String getActionName() {
        return "licenses";
      }

      @Override
      protected @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getTaskTitle() {
        return PhpBundle.message("composer.listing.licenses.task.title");
      }
    };
  }

  private static @NotNull ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> createExecutorGenerator(
      final @NotNull ComposerExecution execution,
      final @NotNull String configFilePath,
      final @Nullable String commandLineOptions) {
    return new ThrowableNotNullFunction<>() {
      @Override
      public @NotNull ComposerCommandExecutor fun(Project project) throws ExecutionException {
        // findFileByPath gives null for a missing file; checkFileExists is called before
        // createExecutor, which needs a non-null file.
        VirtualFile configFile = LocalFileSystem.getInstance().findFileByPath(configFilePath);
        ComposerCommandExecutor.checkFileExists(configFilePath, configFile);
        // Reruns always use the "ComposerLogRerun" statistics place and the options captured from
        // the original run.
        return createExecutor(project, execution, configFile, commandLineOptions, "ComposerLogRerun");
      }
    };
  }
}
