/*
 * Produces Xdebug 3 configuration options. Here enable, enableCoverage and disable emit no option
 * themselves; they queue mode words. createXdebugConfigurations folds those words into one
 * comma-joined xdebug.mode entry and places it ahead of the port and host options held in the
 * inherited myOptions list. Duplicate or conflicting words are kept as given, so enable followed
 * by disable yields "debug,off".
 */
package com.jetbrains.php.debug.xdebug.options;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.run.PhpConfigurationOption;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Xdebug3ConfigurationOptionsProvider extends XdebugConfigurationOptionsProvider {

  protected static final String XDEBUG3_REMOTE_PORT = "xdebug.client_port";
  protected static final String XDEBUG3_REMOTE_HOST = "xdebug.client_host";
  protected static final String XDEBUG3_REMOTE_ENABLE = "xdebug.mode";


  /**
   * Mode words in call order; while this list is empty, no xdebug.mode option is produced.
   */
  private final List<String> myXdebug3Modes = new ArrayList<>();

  private @Nullable PhpConfigurationOption collectXdebug3ModeConfigs() {
    return myXdebug3Modes.isEmpty() ? null :
           new PhpConfigurationOption(XDEBUG3_REMOTE_ENABLE, StringUtil.join(myXdebug3Modes, ","));
  }


  @Override
  public @NotNull XdebugConfigurationOptionsProvider addXdebugRemoteMode(String remoteMode) {
    // Records nothing, so a mode passed here never reaches the produced options.
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider enable() {
    myXdebug3Modes.add("debug");
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider enableCoverage() {
    myXdebug3Modes.add("coverage");
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider disable() {
    myXdebug3Modes.add("off");
    return this;
  }

  @Override
  public @NotNull String getRemotePortOptionName() {
    return XDEBUG3_REMOTE_PORT;
  }

  @Override
  public @NotNull String getRemoteHostOptionName() {
    return XDEBUG3_REMOTE_HOST;
  }

  @Override
  public @NotNull List<PhpConfigurationOption> createXdebugConfigurations() {
    // Concatenate all the options for Xdebug3 in one string configuration option. Like `xdebug.mode=debug,coverage`
    PhpConfigurationOption modeConfigs = collectXdebug3ModeConfigs();
    List<PhpConfigurationOption> options = new ArrayList<>();
    // Null when no mode word was queued, and then only the myOptions entries are returned.
    if (modeConfigs != null) {
      options.add(modeConfigs);
    }
    options.addAll(myOptions);
    return options;
  }
}
