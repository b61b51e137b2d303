/*
 * Runs Composer's dump-autoload command for one composer.json. doPerformAction reads the options
 * stored for this project, command and config file, shows them in ComposerDumpAutoloadDialog, and
 * if the user accepts, saves the edited options and then starts an executor. createExecutor builds
 * that executor as an anonymous subclass that supplies the subcommand, titles and the success and
 * failure summaries. Its getExecutorGenerator returns a function that builds the same kind of
 * executor again from the stored path and options, tagged "ComposerLogRerun" for statistics.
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

public class ComposerDumpAutoloadAction extends ComposerAbstractAction {
  @NonNls public static final String ID = "ComposerDumpAutoloadAction";

  @Override
  protected void doPerformAction(@NotNull final Project project, @NotNull final VirtualFile configFile, @NotNull String placeForStatistics) {

    // Options are stored per project, command and config file, so each composer.json keeps its own
    // flags.
    String options = ComposerOptionsManager.getCommandLineOptions(project, ComposerOptionsManager.Command.DUMP_AUTOLOAD, configFile);
    final ComposerDumpAutoloadDialog dialog = new ComposerDumpAutoloadDialog(project);

    dialog.setCommandLineOptions(options);
    boolean ok = dialog.showAndGet();
    // Cancelling returns before anything is saved or run, so the stored options stay as they were.
    if (!ok) {
      return;
    }
    options = dialog.getCommandLineOptions();
    // Saving happens before execute(), so the edited flags are kept whatever the command's
    // outcome.
    ComposerOptionsManager.setCommandLineOptions(project, ComposerOptionsManager.Command.DUMP_AUTOLOAD, configFile, options);
    ComposerCommandExecutor commandExecutor =
      createExecutor(project, ComposerDataService.getInstance(project).getComposerExecution(), configFile, options, placeForStatistics);
    commandExecutor.execute();
  }

  @NotNull
  protected static ComposerCommandExecutor createExecutor(@NotNull Project project,
                                                          @NotNull ComposerExecution execution,
                                                          @NotNull VirtualFile configFile,
                                                          @Nullable String commandLineOptions,
                                                          @NotNull String placeForStatistics) {
    // The place string is recorded with the action, so first runs and reruns ("ComposerLogRerun")
    // are counted apart.
    ComposerActionStatistics actionStatistics = ComposerActionStatistics.create(ComposerActionStatistics.Action.DUMP_AUTOLOAD,
                                                                                placeForStatistics);
    return new ComposerActionCommandExecutor.WithConfig(project, execution, configFile, commandLineOptions, actionStatistics, true,
                                                        false) {
      @NotNull
      @Override
      protected List<String> getBasicCommand() {
        return Collections.singletonList("dump-autoload");
      }

      @Override
      protected ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> getExecutorGenerator() {
        // Only the path string is captured, not the VirtualFile, so the generator resolves the
        // file again when it runs.
        final String configFilePath = configFile.getPath();
        return ComposerDumpAutoloadAction.createExecutorGenerator(myExecution, configFilePath, commandLineOptions);
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createSuccessfulSummary() {
        // myComposerJson and myProject come from the base executor; the summary text ends with a
        // link to the config file.
        return new ComposerLogMessageBuilder.SummaryMessage("Autoloader is successfully updated for ")
          .appendFileLink(myComposerJson, myProject).appendText(".");
      }

      @Override
      protected ComposerLogMessageBuilder.SummaryMessage createFailureSummary() {
        return new ComposerLogMessageBuilder.SummaryMessage("Composer failed to update autoloader for ")
          .appendFileLink(myComposerJson, myProject).appendText(".");
      }

      @Nls
      @Override
      protected String getProgressTitle() {
        return PhpBundle.message("generating.autoloader");
      }

      @NlsSafe
      @Override
      protected String getActionName() {
        return "dump-autoload";
      }

      @Override
      @Nls(capitalization = Nls.Capitalization.Title)
      @NotNull
      protected String getTaskTitle() {
        return PhpBundle.message("composer.generating.autoloader.task.title");
      }
    };
  }

  @NotNull
  private static ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> createExecutorGenerator(
    @NotNull ComposerExecution execution,
    @NotNull String configFilePath, @Nullable String commandLineOptions) {
    ThrowableNotNullFunction<Project, ComposerCommandExecutor, ExecutionException> generator =
      project -> {
        // The file is looked up anew at rerun time and passed with its path to checkFileExists
        // before use, since it may have been moved or deleted after the first run.
        VirtualFile generatorConfigFile = LocalFileSystem.getInstance().findFileByPath(configFilePath);
        ComposerCommandExecutor.checkFileExists(configFilePath, generatorConfigFile);
        return createExecutor(project, execution, generatorConfigFile, commandLineOptions, "ComposerLogRerun");
      };
    return generator;
  }

}
