/*
 * Runs Composer's clear-cache command for a given config file from an IDE action. doPerformAction
 * takes the project's ComposerExecution, builds an executor through createExecutor with fixed
 * non-interactive options, and starts it. createExecutor returns an anonymous executor that
 * supplies the command word, the log summaries, the titles and a rerun generator. The generator
 * looks the config file up again by path when a rerun is requested and calls createExecutor again
 * under the statistics place "ComposerLogRerun", so a rerun builds a fresh executor of the same
 * kind.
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

public class ComposerClearCacheAction extends ComposerAbstractAction {

  public static final @NonNls String ID = "ComposerClearCacheAction";

  @Override
  protected void doPerformAction(@NotNull Project project, @NotNull VirtualFile configFile, @NotNull String placeForStatistics) {
    final ComposerExecution composerExecution = ComposerDataService.getInstance(project).getComposerExecution();
    // The options string is later split into arguments by doRun and appended after the base
    // command, so the command run is clear-cache --no-interaction --ansi --verbose.
    ComposerCommandExecutor commandExecutor = createExecutor(project,
                                                             composerExecution,
                                                             configFile,
                                                             "--no-interaction --ansi --verbose",
                                                             placeForStatistics);
    commandExecutor.execute();
  }

  protected static @NotNull ComposerCommandExecutor createExecutor(@NotNull Project project,
                                                                  @NotNull ComposerExecution composerExecution,
                                                                  @NotNull VirtualFile configFile,
                                                                  @Nullable String commandLineOptions,
                                                                  @NotNull String placeForStatistics) {
    // The statistics object is tagged with CLEAR_CACHE and the caller's place; doRun reports it
    // once per run, just before the command is printed to the log.
    ComposerActionStatistics actionStatistics = ComposerActionStatistics.create(ComposerActionStatistics.Action.CLEAR_CACHE,
                                                                                placeForStatistics);
    // The anonymous subclass fixes only the command and its messages; progress handling, output
    // capture and the summary logic come from ComposerCommandExecutor.doRun.
    return new ComposerActionCommandExecutor.WithConfig(project, composerExecution, configFile, commandLineOptions,
                                                        actionStatistics, true, false) {
      @Override
      protected @NotNull List<String> getBasicCommand() {
        return Collections.singletonList("clear-cache");
      }

      @Override
      protected ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        // Only the path string is captured, not the VirtualFile, so a rerun resolves the file anew
        // and fails with an ExecutionException if it no longer exists.
        final String configFilePath = configFile.getPath();
        return createExecutorGenerator(myExecution, configFilePath, commandLineOptions);
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Composer cache is successfully cleared.");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Composer failed to clear cache.");
      }

      @Override
      protected @Nls String getProgressTitle() {
        return PhpBundle.message("clearing.cache");
      }

      @Override
      protected @NlsSafe String getActionName() {
        // The action name is the same word as the Composer subcommand in getBasicCommand.
        return "clear-cache";
      }

      @Override
      protected @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getTaskTitle() {
        return PhpBundle.message("composer.clearing.cache.action.name");
      }
    };
  }

  private static @NotNull ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> createExecutorGenerator(@NotNull ComposerExecution composerExecution,
                                                                                                                                 @NotNull String configFilePath,
                                                                                                                                 @Nullable String commandLineOptions) {
    // The lambda runs later, when a rerun is asked for from the command line printed in the log,
    // so it must not rely on the original VirtualFile still being valid.
    return project -> {
      final VirtualFile generatorConfigFile = LocalFileSystem.getInstance().findFileByPath(configFilePath);
      // Throws when the lookup returned null, so createExecutor is never handed a null config
      // file.
      ComposerCommandExecutor.checkFileExists(configFilePath, generatorConfigFile);
      return createExecutor(project,
                            composerExecution,
                            generatorConfigFile,
                            commandLineOptions,
                            "ComposerLogRerun");
    };
  }
}
