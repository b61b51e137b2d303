/*
 * Produces Xdebug 2 configuration options. Each builder call appends one name/value option to the
 * inherited myOptions list right away and returns this, so calls can be chained. The base class
 * adds port and host options under the names returned at the end of this class. Calling both
 * enable and disable leaves two remote_enable entries, in call order.
 */
package com.jetbrains.php.debug.xdebug.options;

import com.jetbrains.php.run.PhpConfigurationOption;

import org.jetbrains.annotations.NotNull;

class Xdebug2ConfigurationOptionsProvider extends XdebugConfigurationOptionsProvider {

  protected static final String XDEBUG_REMOTE_ENABLE = "xdebug.remote_enable";
  protected static final String XDEBUG_REMOTE_PORT = "xdebug.remote_port";
  protected static final String XDEBUG_REMOTE_MODE = "xdebug.remote_mode";
  protected static final String XDEBUG_REMOTE_HOST = "xdebug.remote_host";
  protected static final String XDEBUG_COVERAGE = "xdebug.coverage_enable";

  @Override
  public @NotNull XdebugConfigurationOptionsProvider enable() {
    myOptions.add(new PhpConfigurationOption(XDEBUG_REMOTE_ENABLE, 1));
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider enableCoverage() {
    myOptions.add(new PhpConfigurationOption(XDEBUG_COVERAGE, 1));
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider disable() {
    myOptions.add(new PhpConfigurationOption(XDEBUG_REMOTE_ENABLE, 0));
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider addXdebugRemoteMode(String remoteMode) {
    // Unlike the Xdebug 3 provider, the mode string is stored unchanged as its own option.
    myOptions.add(new PhpConfigurationOption(XDEBUG_REMOTE_MODE, remoteMode));
    return this;
  }

  @Override
  public @NotNull String getRemotePortOptionName() {
    return XDEBUG_REMOTE_PORT;
  }

  @Override
  public @NotNull String getRemoteHostOptionName() {
    return XDEBUG_REMOTE_HOST;
  }
}
