/*
 * Runs Composer's install command for a chosen config file and builds executors that can rerun it
 * later. doPerformAction builds an executor with the default non-interactive options and runs it
 * at once. createExecutor returns an anonymous WithConfig subclass that supplies the command, the
 * titles, the log summaries and the refresh work done after the run. For reruns, the generator
 * keeps only the config file's path and looks the file up again, then calls createExecutor once
 * more.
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
import com.jetbrains.php.composer.configData.PackageComposerConfigClient;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerInstallAction extends ComposerAbstractAction {

  @Override
  protected void doPerformAction(@NotNull final Project project, @NotNull VirtualFile configFile, @NotNull String placeForStatistics) {
    // Passing false as isLogCommand marks this as a direct user action; the options are fixed to
    // DEFAULT_COMMAND_LINE_OPTIONS rather than read from ComposerOptionsManager.
    ComposerCommandExecutor executor = createExecutor(
      project,
      ComposerDataService.getInstance(project).getComposerExecution(),
      configFile,
      ComposerOptionsManager.DEFAULT_COMMAND_LINE_OPTIONS,
      placeForStatistics,
      false
    );
    executor.execute();
  }

  @NotNull
  public static ComposerCommandExecutor createExecutor(@NotNull final Project project,
                                                       @NotNull ComposerExecution execution,
                                                       @NotNull final VirtualFile configFile,
                                                       @Nullable final String commandLineOptions,
                                                       @Nullable String placeForStatistics,
                                                       boolean isLogCommand) {
    // A null place means no statistics are recorded for this run; the action and the rerun
    // generator always pass a non-null place.
    ComposerActionStatistics statistics = placeForStatistics != null
      ? ComposerActionStatistics.create(ComposerActionStatistics.Action.INSTALL, placeForStatistics)
      : null;
    return new ComposerActionCommandExecutor.WithConfig(project, execution, configFile, commandLineOptions, statistics, true, isLogCommand) {
      @Override
      protected @NotNull List<@NlsSafe String> getBasicCommand() {
        return Collections.singletonList("install");
      }

      @Override
      protected @Nls String getProgressTitle() {
        return PhpBundle.message("framework.composer.install.task.title");
      }

      @Override
      protected @NlsSafe String getActionName() {
        return PhpBundle.message("framework.composer.install.action.name");
      }

      // Runs whether or not the command succeeded, so vendor and config/lock files are refreshed
      // even after a failed install; the success flag is passed back unchanged.
      @Override
      protected boolean handleAfterCommandExecution(boolean success) {
        ComposerUtils.refreshVendorDir(configFile);
        // Package settings are updated in the callback, after the config and lock files have been
        // refreshed, so they read the new state.
        refreshConfigAndLockFiles(configFile, () -> PackageComposerConfigClient.updatePackagesSettings(project));
        return success;
      }

      @Override
      protected ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        // Only the path string is captured, so a rerun works from the file on disk at that time
        // rather than from a VirtualFile that may no longer be valid.
        String configFilePath = configFile.getPath();
        return createGenerator(myExecution, configFilePath, commandLineOptions);
      }

      @Override
      protected @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getTaskTitle() {
        return PhpBundle.message("install.composer.packages.task.title");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage()
          .appendText("All packages for ")
          .appendFileLink(myComposerJson, myProject)
          .appendText(" have been installed.");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage()
          .appendText("Failed to install packages for  ")
          .appendFileLink(myComposerJson, myProject)
          .appendText(".");
      }
    };
  }

  @NotNull
  private static ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> createGenerator(
    @NotNull final ComposerExecution execution,
    @NotNull final String configFilePath,
    final @Nullable String commandLineOptions) {

    return new ThrowableNotNullFunction<>() {
      @NotNull
      @Override
      public ComposerCommandExecutor fun(Project project) throws ExecutionException {
        // findFileByPath returns null when nothing exists at the path; checkFileExists receives
        // both values so the missing-file case is handled before createExecutor needs a non-null
        // file.
        VirtualFile configFile = LocalFileSystem.getInstance().findFileByPath(configFilePath);
        ComposerCommandExecutor.checkFileExists(configFilePath, configFile);
        // Reruns are recorded under the "ComposerLogRerun" place with isLogCommand false, and they
        // reuse the options captured from the first run.
        return createExecutor(project, execution, configFile, commandLineOptions, "ComposerLogRerun", false);
      }
    };
  }
}
