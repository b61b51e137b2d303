/*
 * Finds the one optional Mess Detector configuration provider registered at this extension point.
 * The result is the first registered extension, or null when none is registered.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.tools.quality.QualityToolConfigurationProvider;

import org.jetbrains.annotations.Nullable;

public abstract class MessDetectorConfigurationProvider extends QualityToolConfigurationProvider<MessDetectorConfiguration> {
  private static final Logger LOG = Logger.getInstance(MessDetectorConfigurationProvider.class);

  private static final ExtensionPointName<MessDetectorConfigurationProvider> EP_NAME = ExtensionPointName.create(
    "com.jetbrains.php.tools.quality.messDetector.messDetectorConfigurationProvider");

  @Nullable
  public static MessDetectorConfigurationProvider getInstances() {
    MessDetectorConfigurationProvider[] runtimeConfigurationProviders = EP_NAME.getExtensions();

    // Extra providers are logged as an error, but the lookup still goes on and returns the first
    // one.
    if (runtimeConfigurationProviders.length > 1) {
      LOG.error("Several providers for mess detector configuration was found");
    }

    // An empty extension list yields null, so callers must handle a missing provider.
    return runtimeConfigurationProviders.length == 0 ? null : runtimeConfigurationProviders[0];
  }
}
