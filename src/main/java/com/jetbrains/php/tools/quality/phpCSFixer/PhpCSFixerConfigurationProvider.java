/*
 * Base for extensions that contribute PHP CS Fixer configurations. getInstances picks the
 * registered provider. The default-filling step extends the inherited one by copying coding
 * standards from the local configuration.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.NullableFunction;
import com.jetbrains.php.tools.quality.QualityToolConfigurationProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpCSFixerConfigurationProvider extends QualityToolConfigurationProvider<PhpCSFixerConfiguration> {
  private static final Logger LOG = Logger.getInstance(PhpCSFixerConfigurationProvider.class);
  private static final ExtensionPointName<PhpCSFixerConfigurationProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.tools.quality.phpCSFixer.phpCSFixerConfigurationProvider");

  /**
   * After the inherited defaults are filled, the local standards are copied; getStandards adds
   * Custom and setStandards strips it again before storing.
   */
  @Override
  protected void fillSettingsByDefaultValue(@NotNull PhpCSFixerConfiguration settings, @NotNull PhpCSFixerConfiguration localConfiguration,
                                            @NotNull NullableFunction<String, String> preparePath) {
    super.fillSettingsByDefaultValue(settings, localConfiguration, preparePath);
    String[] standards = localConfiguration.getStandards();
    if (standards.length > 0) {
      settings.setStandards(standards);
    }
  }

  /**
   * Returns the first registered extension, or null when none exists; more than one is logged as
   * an error, but the first is still returned.
   */
  public static @Nullable PhpCSFixerConfigurationProvider getInstances() {
    PhpCSFixerConfigurationProvider[] extensions = EP_NAME.getExtensions();
    if (extensions.length > 1) {
      LOG.error("Several providers for remote CS Fixer configuration was found");
    }
    return extensions.length == 0 ? null : extensions[0];
  }
}
