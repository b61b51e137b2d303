/*
 * Updates one Composer package by name by reusing ComposerUpdateAction's executor factory. It
 * shares that factory's post-run refresh, log summaries and rerun generator; only the command
 * arguments and the statistics action differ.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics;

import org.jetbrains.annotations.NotNull;

public class ComposerUpdatePackageAction extends ComposerAbstractAction {
  /**
   * Name of the package to update, fixed for each action instance and turned into command
   * arguments on every run.
   */
  private final @NotNull String myPackageName;

  public ComposerUpdatePackageAction(final @NotNull String name) {
    super();
    myPackageName = name;
  }

  @Override
  protected void doPerformAction(final @NotNull Project project, final @NotNull VirtualFile configFile,
                                 final @NotNull String placeForStatistics) {
    // The arguments come from ComposerUtils.getUpdatePackageCommand for the stored name, and the
    // options are the same non-interactive, plain-output pair as the full update.
    ComposerCommandExecutor commandExecutor = ComposerUpdateAction.createExecutor(project,
                                                                                  configFile,
                                                                                  "--no-interaction --no-ansi",
                                                                                  placeForStatistics,
                                                                                  ComposerActionStatistics.Action.UPDATE_PACKAGE,
                                                                                  ComposerUtils.getUpdatePackageCommand(myPackageName));

    commandExecutor.execute();
  }

}
