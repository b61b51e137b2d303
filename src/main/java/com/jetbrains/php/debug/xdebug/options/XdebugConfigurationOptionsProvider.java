/*
 * Base builder for Xdebug options. Subclasses decide how enable, coverage, disable and remote mode
 * are expressed. Port and host options are added here under the names each subclass supplies. All
 * options are collected in myOptions and copied out by createXdebugConfigurations.
 */
package com.jetbrains.php.debug.xdebug.options;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.run.PhpConfigurationOption;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class XdebugConfigurationOptionsProvider {

  /**
   * Options in the order they were added; subclasses append to this list directly.
   */
  protected final List<PhpConfigurationOption> myOptions = new ArrayList<>();

  public abstract @NotNull XdebugConfigurationOptionsProvider enable();

  public abstract @NotNull XdebugConfigurationOptionsProvider enableCoverage();

  public abstract @NotNull XdebugConfigurationOptionsProvider disable();

  public abstract @NotNull XdebugConfigurationOptionsProvider addXdebugRemoteMode(String remoteMode);

  public @NotNull XdebugConfigurationOptionsProvider addXdebugRemotePort(int remotePort) {
    myOptions.add(new PhpConfigurationOption(getRemotePortOptionName(), remotePort));
    return this;
  }

  public @NotNull XdebugConfigurationOptionsProvider addXdebugRemoteHost(String remoteHost) {
    myOptions.add(new PhpConfigurationOption(getRemoteHostOptionName(), remoteHost));
    return this;
  }

  public @NotNull List<PhpConfigurationOption> createXdebugConfigurations() {
    return new ArrayList<>(myOptions);
  }

  public abstract @NotNull String getRemotePortOptionName();

  public abstract @NotNull String getRemoteHostOptionName();

  public boolean isRemoteHostOption(@NotNull String optionName) {
    // The comparison ignores case, so for the Xdebug 3 provider "XDEBUG.CLIENT_HOST" matches.
    return StringUtil.equalsIgnoreCase(optionName, getRemoteHostOptionName());
  }
}
