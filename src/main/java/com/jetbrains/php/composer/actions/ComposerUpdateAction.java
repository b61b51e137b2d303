/*
 * Runs Composer's update command for a project's composer.json and builds the executor that the
 * single-package update action also uses. doPerformAction passes fixed non-interactive options and
 * the one-word update command to createExecutor. createExecutor reads the project's Composer
 * execution settings, wraps the action and call site in a statistics record, and returns an
 * anonymous WithConfig executor. After the command ends, that executor refreshes the vendor
 * directory and the config and lock files, then updates package settings. Its executor generator
 * lets the log build an equivalent executor for a rerun.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.ThrowableNotNullFunction;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.configData.PackageComposerConfigClient;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerUpdateAction extends ComposerAbstractAction {

  @Override
  protected void doPerformAction(final @NotNull Project project, final @NotNull VirtualFile configFile,
                                 final @NotNull String placeForStatistics) {
    // --no-interaction keeps Composer from waiting on input and --no-ansi asks for plain output; a
    // full update shows no options dialog first.
    ComposerCommandExecutor commandExecutor = createExecutor(project,
                                                             configFile,
                                                             "--no-interaction --no-ansi",
                                                             placeForStatistics,
                                                             ComposerActionStatistics.Action.UPDATE_ALL,
                                                             Collections.singletonList("update"));

    // Nothing runs until execute() is called; createExecutor only builds the executor.
    commandExecutor.execute();
  }

  /**
   * Shared factory: command is the argument list that getBasicCommand hands back unchanged, so
   * callers choose what follows the composer binary, for example ["update"] here or a
   * package-specific list from ComposerUpdatePackageAction.
   */
  public static @NotNull ComposerCommandExecutor createExecutor(final @NotNull Project project,
                                                                final @NotNull VirtualFile configFile,
                                                                final @Nullable String commandLineOptions,
                                                                final @NotNull String placeForStatistics,
                                                                final @NotNull ComposerActionStatistics.Action action,
                                                                final @NotNull List<String> command) {
    // The execution settings are read when the executor is built; a rerun goes through
    // getExecutorGenerator, which calls this factory again and so reads them again.
    ComposerExecution composerExecution = ComposerDataService.getInstance(project).getComposerExecution();
    final ComposerActionStatistics actionStatistics = ComposerActionStatistics.create(action, placeForStatistics);
    return new ComposerActionCommandExecutor.WithConfig(project,
                                                        composerExecution,
                                                        configFile,
                                                        commandLineOptions,
                                                        actionStatistics,
                                                        true,
                                                        false) {
      @Override
      protected @NotNull List<String> getBasicCommand() {
        return command;
      }

      @Override
      protected @Nls String getProgressTitle() {
        return PhpBundle.message("framework.composer.update.task.title");
      }

      @Override
      protected @NlsSafe String getActionName() {
        return PhpBundle.message("framework.composer.update.action.name");
      }

      @Override
      protected boolean handleAfterCommandExecution(boolean result) {
        // This runs for success and failure alike, since result is only passed through. The vendor
        // directory is refreshed first, and package settings are updated in the callback given to
        // refreshConfigAndLockFiles.
        ComposerUtils.refreshVendorDir(configFile);
        ComposerAbstractAction.refreshConfigAndLockFiles(configFile, () -> {
          PackageComposerConfigClient.updatePackagesSettings(project);
        });
        return result;
      }

      @Override
      protected ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        // tmpProject is the project the rerun is made for. The generator first checks that the
        // original config file still exists at its path. It then builds a new executor with the
        // same options and command, recorded as UPDATE_ALL under the place ComposerLogRerun.
        return tmpProject -> {
          checkFileExists(configFile.getPath(), configFile);
          return ComposerUpdateAction.createExecutor(tmpProject, configFile, commandLineOptions, "ComposerLogRerun",
                                                     ComposerActionStatistics.Action.UPDATE_ALL, command);
        };
      }

      @Override
      protected @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getTaskTitle() {
        return PhpBundle.message("composer.update.composer.packages.task.title");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        // myComposerJson and myProject come from the WithConfig base class; the link points the
        // log at the composer.json the update ran against.
        return new ComposerLogMessageBuilder.SummaryMessage()
          .appendText("All packages for ")
          .appendFileLink(myComposerJson, myProject)
          .appendText(" have been updated.");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        // Same link layout as the success summary, so both outcomes name the file that was
        // processed.
        return new ComposerLogMessageBuilder.SummaryMessage()
          .appendText("Failed to update packages for  ")
          .appendFileLink(myComposerJson, myProject)
          .appendText(".");
      }
    };
  }

}
