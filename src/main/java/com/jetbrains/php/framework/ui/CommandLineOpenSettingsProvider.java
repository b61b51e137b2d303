package com.jetbrains.php.framework.ui;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the command-line tools settings page from a Composer log message that reports a tool
 * (Symfony console, Drush, Laravel artisan...) added from composer.json.
 */
public class CommandLineOpenSettingsProvider extends ComposerLogMessageBuilder.Settings {
  /**
   * The settings page is looked up by this display name, so it must match the page's name exactly.
   */
  @NlsSafe
  private static final String COMMAND_LINE_TOOLS_PAGE = "Command Line Tool Support";

  public static final CommandLineOpenSettingsProvider LARAVEL_COMMAND_LINE_OPEN_SETTINGS_PROVIDER =
    new CommandLineOpenSettingsProvider("\u200c");

  public CommandLineOpenSettingsProvider() {
    this("\u200b");
  }

  private CommandLineOpenSettingsProvider(String id) {
    super(id);
  }

  @Override
  public void show(@NotNull Project project) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, COMMAND_LINE_TOOLS_PAGE);
  }
}
