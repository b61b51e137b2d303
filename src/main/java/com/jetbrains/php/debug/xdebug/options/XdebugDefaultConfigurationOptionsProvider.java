/*
 * Used when the Xdebug version is unknown. Every builder call is forwarded to both an Xdebug 2
 * provider and an Xdebug 3 provider, so the result sets both generations' settings.
 * createXdebugConfigurations concatenates their lists with the Xdebug 2 options first. The
 * option-name queries answer with the Xdebug 2 names.
 */
package com.jetbrains.php.debug.xdebug.options;

import com.jetbrains.php.run.PhpConfigurationOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class XdebugDefaultConfigurationOptionsProvider extends XdebugConfigurationOptionsProvider {

  /**
   * The same instance as the first list element; the name getters read from it.
   */
  private final @NotNull Xdebug2ConfigurationOptionsProvider myXdebug2ConfigurationOptionsProvider;
  /**
   * A fixed-size list whose order, Xdebug 2 then Xdebug 3, sets the order of the combined options.
   */
  private final List<XdebugConfigurationOptionsProvider> myOptionsProviders;

  XdebugDefaultConfigurationOptionsProvider() {
    myXdebug2ConfigurationOptionsProvider = new Xdebug2ConfigurationOptionsProvider();
    myOptionsProviders =
      Arrays.asList(myXdebug2ConfigurationOptionsProvider, new Xdebug3ConfigurationOptionsProvider());
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider enable() {
    myOptionsProviders.forEach(builder -> builder.enable());
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider enableCoverage() {
    myOptionsProviders.forEach(builder -> builder.enableCoverage());
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider disable() {
    myOptionsProviders.forEach(builder -> builder.disable());
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider addXdebugRemoteMode(String remoteMode) {
    myOptionsProviders.forEach(builder -> builder.addXdebugRemoteMode(remoteMode));
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider addXdebugRemotePort(int remotePort) {
    // Each delegate adds a port option under its own name, so one call yields both
    // xdebug.remote_port and xdebug.client_port.
    myOptionsProviders.forEach(builder -> builder.addXdebugRemotePort(remotePort));
    return this;
  }

  @Override
  public @NotNull XdebugConfigurationOptionsProvider addXdebugRemoteHost(String remoteHost) {
    myOptionsProviders.forEach(builder -> builder.addXdebugRemoteHost(remoteHost));
    return this;
  }

  @Override
  public @NotNull List<PhpConfigurationOption> createXdebugConfigurations() {
    ArrayList<PhpConfigurationOption> configurationOptions = new ArrayList<>();
    // This provider's own myOptions is never filled, so only the delegates' lists are merged. The
    // Xdebug 3 mode entry leads its slice, after all the Xdebug 2 options.
    myOptionsProviders.forEach(builder -> configurationOptions.addAll(builder.createXdebugConfigurations()));
    return configurationOptions;
  }

  @Override
  public @NotNull String getRemotePortOptionName() {
    return myXdebug2ConfigurationOptionsProvider.getRemotePortOptionName();
  }

  @Override
  public @NotNull String getRemoteHostOptionName() {
    // Only the Xdebug 2 name is reported, so isRemoteHostOption matches xdebug.remote_host but not
    // xdebug.client_host.
    return myXdebug2ConfigurationOptionsProvider.getRemoteHostOptionName();
  }
}
