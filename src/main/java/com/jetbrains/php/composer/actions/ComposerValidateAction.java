/*
 * Runs Composer's validate command after the user adjusts its options in a dialog, and remembers
 * the choice for each project and config file. doPerformAction loads the saved options, shows them
 * in ComposerValidateDialog, stores the edited string, then builds and executes an executor from
 * createExecutor. That executor issues validate with the chosen options. Its generator, made by
 * createExecutorGenerator, looks up the config file again by path so the log can rerun the same
 * validation.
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

public class ComposerValidateAction extends ComposerAbstractAction {

  /**
   * Identifier string for this action, exposed as a constant for other code to refer to.
   */
  public static final @NonNls String ID = "ComposerValidateAction";

  @Override
  protected void doPerformAction(@NotNull Project project, @NotNull VirtualFile configFile, @NotNull String placeForStatistics) {
    // Options saved earlier for VALIDATE and this config file seed the dialog, which turns them
    // into check box states.
    String options =
      ComposerOptionsManager.getCommandLineOptions(project, ComposerOptionsManager.Command.VALIDATE, configFile);

    final ComposerValidateDialog dialog = new ComposerValidateDialog(project);
    dialog.setCommandLineOptions(options);
    boolean ok = dialog.showAndGet();
    // Cancelling returns before anything is saved or run, so the stored options stay as they were.
    if (!ok) {
      return;
    }
    // The dialog rebuilds the whole string from its check boxes, so the saved value is always in
    // the dialog's format; a flag in the loaded string that the dialog does not model is dropped
    // here.
    options = dialog.getCommandLineOptions();
    ComposerOptionsManager.setCommandLineOptions(project, ComposerOptionsManager.Command.VALIDATE, configFile, options);

    final ComposerCommandExecutor commandExecutor =
      createExecutor(project, ComposerDataService.getInstance(project).getComposerExecution(), configFile, options, placeForStatistics);

    commandExecutor.execute();
  }

  /**
   * Factory shared by the first run and by reruns. It takes the execution settings as a parameter
   * instead of reading them, so a rerun keeps the settings of the first run.
   */
  protected static @NotNull ComposerCommandExecutor createExecutor(final @NotNull Project project,
                                                                   final @NotNull ComposerExecution execution,
                                                                   final @NotNull VirtualFile configFile,
                                                                   final @Nullable String commandLineOptions,
                                                                   final @NotNull String placeForStatistics) {
    final ComposerActionStatistics actionStatistics =
      ComposerActionStatistics.create(ComposerActionStatistics.Action.VALIDATE, placeForStatistics);

    return new ComposerActionCommandExecutor.WithConfig(project,
                                                        execution,
                                                        configFile,
                                                        commandLineOptions,
                                                        actionStatistics,
                                                        false,
                                                        true) {
      @Override
      protected @NotNull List<String> getBasicCommand() {
        // The arguments are fixed; the user's choices reach Composer only through
        // commandLineOptions.
        return Collections.singletonList("validate");
      }

      @Override
      protected ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        // Only the path string is captured, so the generator holds no VirtualFile between runs.
        final String configFilePath = configFile.getPath();
        return createExecutorGenerator(execution, configFilePath, commandLineOptions);
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Composer found no errors in ")
          .appendFileLink(myComposerJson, myProject)
          .appendText(".");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Composer found errors in ")
          .appendFileLink(myComposerJson, myProject)
          .appendText(".");
      }

      @Override
      protected @Nls String getProgressTitle() {
        return PhpBundle.message("validating");
      }

      @Override
      protected @NlsSafe String getActionName() {
        // Fixed name for the action, not looked up in the message bundle.
        return "validate";
      }

      @Override
      protected @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getTaskTitle() {
        return PhpBundle.message("composer.validating.task.title");
      }
    };
  }

  /**
   * Each call of the returned generator looks up the config file afresh through LocalFileSystem,
   * whose lookup gives null when no file is found at the path. checkFileExists gets both the path
   * and that result. A new executor is then built with the same execution and options, under the
   * statistics place ComposerLogRerun.
   */
  private static @NotNull ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> createExecutorGenerator(final @NotNull ComposerExecution execution,
                                                                                                                                 final @NotNull String configFilePath,
                                                                                                                                 final @Nullable String commandLineOptions) {
    return (ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException>)tmpProject -> {
      final VirtualFile generatorConfigFile = LocalFileSystem.getInstance().findFileByPath(configFilePath);
      ComposerCommandExecutor.checkFileExists(configFilePath, generatorConfigFile);
      return createExecutor(tmpProject, execution, generatorConfigFile, commandLineOptions, "ComposerLogRerun");
    };
  }
}
