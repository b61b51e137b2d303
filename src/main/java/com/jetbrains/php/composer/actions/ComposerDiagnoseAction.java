/*
 * Runs "composer diagnose" on a chosen config file with fixed non-interactive, ANSI and verbose
 * options. createExecutor builds an anonymous WithConfig executor that supplies the subcommand,
 * the summary text, the progress and task titles, and a statistics record for the DIAGNOSE action.
 * The executor's generator captures only the file path and options. When it is invoked later, it
 * finds the file again and calls createExecutor with the place "ComposerLogRerun", so a rerun gets
 * an executor built the same way.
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

public class ComposerDiagnoseAction extends ComposerAbstractAction {

  @NonNls public static final String ID = "ComposerDiagnoseAction";

  @Override
  protected void doPerformAction(@NotNull final Project project,
                                 @NotNull final VirtualFile configFile,
                                 @NotNull final String placeForStatistics) {
    // The options string is fixed here; only the config file and the statistics place change
    // between invocations.
    ComposerCommandExecutor commandExecutor = createExecutor(project,
                                                             ComposerDataService.getInstance(project).getComposerExecution(),
                                                             configFile,
                                                             "--no-interaction --ansi --verbose",
                                                             placeForStatistics);
    commandExecutor.execute();
  }

  @NotNull
  protected static ComposerCommandExecutor createExecutor(@NotNull final Project project,
                                                       @NotNull ComposerExecution execution,
                                                       @NotNull final VirtualFile configFile,
                                                       @Nullable String commandLineOptions,
                                                       @NotNull String placeForStatistics) {
    // A new statistics record is made for each executor, so the rerun path records its own
    // "ComposerLogRerun" place.
    ComposerActionStatistics actionStatistics = ComposerActionStatistics.create(ComposerActionStatistics.Action.DIAGNOSE,
                                                                                placeForStatistics);
    return new ComposerActionCommandExecutor.WithConfig(project, execution, configFile, commandLineOptions,
                                                        actionStatistics,
                                                        false, true) {
      @Override
      @NotNull
      protected List<String> getBasicCommand() {
        // Only the subcommand is given here; the command-line options reach the executor through
        // its constructor instead.
        return Collections.singletonList("diagnose");
      }

      @Override
      protected ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        // The path string is captured instead of the VirtualFile, so the generator looks the file
        // up again each time it runs.
        final String configFilePath = configFile.getPath();
        return ComposerDiagnoseAction.createExecutorGenerator(myExecution, configFilePath, commandLineOptions);
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        // The summary names the config file through a link built from the executor's project.
        return new ComposerLogMessageBuilder.SummaryMessage("Composer diagnosed no issues in ").appendFileLink(myComposerJson, myProject)
          .appendText(".");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Composer diagnosed some issues in ").appendFileLink(myComposerJson, myProject)
          .appendText(".");
      }


      @Override
      @Nls
      protected String getProgressTitle() {
        return PhpBundle.message("diagnosing");
      }

      @Override
      @NlsSafe
      protected String getActionName() {
        // Returned as a fixed, non-localized string, unlike the progress and task titles that come
        // from PhpBundle.
        return "diagnose";
      }

      @Override
      @NotNull
      protected @Nls(capitalization = Nls.Capitalization.Title) String getTaskTitle() {
        return PhpBundle.message("composer.diagnose.task.title");
      }
    };
  }

  @NotNull
  private static ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> createExecutorGenerator(
    @NotNull final ComposerExecution execution,
    @NotNull final String configFilePath,
    @Nullable final String commandLineOptions) {

    return project -> {
      // The lookup returns null when no file exists at the path anymore.
      VirtualFile generatorConfigFile = LocalFileSystem.getInstance().findFileByPath(configFilePath);
      // The path and the lookup result are passed to checkFileExists before the file is handed to
      // createExecutor.
      ComposerCommandExecutor.checkFileExists(configFilePath, generatorConfigFile);
      // Calls back into createExecutor with the same execution and options, so the rerun builds an
      // executor of the same kind.
      return createExecutor(project, execution, generatorConfigFile, commandLineOptions, "ComposerLogRerun");
    };
  }
}
