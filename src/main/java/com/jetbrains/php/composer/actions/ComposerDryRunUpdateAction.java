/*
 * Simulates "composer update" on a chosen config file without applying changes. The command list
 * comes from ComposerUtils.getUpdateSimulationCommand, and the fixed options are non-interactive,
 * ANSI and verbose. createExecutor builds an anonymous WithConfig executor that supplies that
 * command, the success and failure summaries, the titles, and a statistics record for
 * UPDATE_DRY_RUN. Its generator keeps only the path and options. When invoked, it finds the file
 * again and calls createExecutor with the place "ComposerLogRerun". The structure matches the
 * diagnose action, apart from the command, the texts, the statistics action and the two boolean
 * constructor arguments.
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
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerDryRunUpdateAction extends ComposerAbstractAction {

  @NonNls public static final String ID = "ComposerDryRunUpdate";

  @Override
  protected void doPerformAction(@NotNull final Project project,
                                 @NotNull final VirtualFile configFile,
                                 @NotNull final String placeForStatistics) {
    // The project's ComposerExecution is read once here and then carried into any rerun through
    // the generator.
    ComposerCommandExecutor commandExecutor = createExecutor(project,
                                                             ComposerDataService.getInstance(project).getComposerExecution(),
                                                             configFile,
                                                             "--no-interaction --ansi --verbose",
                                                             placeForStatistics);
    commandExecutor.execute();
  }

  @NotNull
  protected static ComposerCommandExecutor createExecutor(@NotNull final Project project,
                                                          @NotNull final ComposerExecution execution,
                                                          @NotNull final VirtualFile configFile,
                                                          @Nullable final String commandLineOptions,
                                                          @NotNull final String placeForStatistics) {
    // One statistics record per executor, tagged UPDATE_DRY_RUN with the place the action was
    // started from.
    ComposerActionStatistics actionStatistics = ComposerActionStatistics.create(ComposerActionStatistics.Action.UPDATE_DRY_RUN,
                                                                                placeForStatistics);
    return new ComposerActionCommandExecutor.WithConfig(project, execution, configFile, commandLineOptions,
                                                        actionStatistics,
                                                        true, false) {
      @Override
      @NotNull
      protected List<String> getBasicCommand() {
        // The whole simulation command list comes from ComposerUtils; the options are passed
        // separately through the constructor.
        return ComposerUtils.getUpdateSimulationCommand();
      }

      @Override
      protected ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        // Only the path string is kept, because the generator must locate the file again when it
        // runs later.
        final String configFilePath = configFile.getPath();
        return ComposerDryRunUpdateAction.createExecutorGenerator(myExecution, configFilePath, commandLineOptions);
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        // Both summaries end with a link to the config file, followed by a period.
        return new ComposerLogMessageBuilder.SummaryMessage("Update is successfully simulated for ").appendFileLink(myComposerJson, myProject)
          .appendText(".");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Composer update simulation failed for ").appendFileLink(myComposerJson, myProject)
          .appendText(".");
      }


      @Override
      @Nls
      protected String getProgressTitle() {
        return PhpBundle.message("simulating.update");
      }

      @Override
      @NlsSafe
      protected String getActionName() {
        // A plain non-localized name, unlike the bundle-based progress and task titles.
        return "simulate update";
      }

      @Override
      @NotNull
      protected @Nls(capitalization = Nls.Capitalization.Title) String getTaskTitle() {
        return PhpBundle.message("composer.simulating.update.task.title");
      }
    };
  }

  @NotNull
  private static ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> createExecutorGenerator(
    @NotNull final ComposerExecution execution,
    @NotNull final String configFilePath,
    @Nullable final String commandLineOptions) {

    return project -> {
      // Returns null if the file at the captured path no longer exists.
      VirtualFile generatorConfigFile = LocalFileSystem.getInstance().findFileByPath(configFilePath);
      // Runs before createExecutor, so the existence check sees the lookup result first.
      ComposerCommandExecutor.checkFileExists(configFilePath, generatorConfigFile);
      // Builds an executor of the same kind, marked with the "ComposerLogRerun" statistics place.
      return createExecutor(project, execution, generatorConfigFile, commandLineOptions, "ComposerLogRerun");
    };
  }
}
