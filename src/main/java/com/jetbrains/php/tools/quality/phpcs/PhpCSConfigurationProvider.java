/*
 * Lets another plugin supply PhpCS configurations through an extension point. getInstances picks
 * the provider to use. fillSettingsByDefaultValue first applies the generic defaults, then copies
 * the PhpCS-specific fields from a local configuration into the new settings.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableFunction;
import com.jetbrains.php.tools.quality.QualityToolConfigurationProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpCSConfigurationProvider extends QualityToolConfigurationProvider<PhpCSConfiguration> {
  private static final Logger LOG = Logger.getInstance(PhpCSConfigurationProvider.class);
  private static final ExtensionPointName<PhpCSConfigurationProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.tools.quality.phpcs.phpCSConfigurationProvider");

  @Nullable
  public static PhpCSConfigurationProvider getInstances() {
    final PhpCSConfigurationProvider[] extensions = EP_NAME.getExtensions();
    // With several registrations an error is logged, but the first one is still returned; with
    // none, callers get null and must check for it.
    if (extensions.length > 1) {
      LOG.error("Several providers for remote code sniffer configuration was found");
    }
    return extensions.length == 0 ? null : extensions[0];
  }

  @Override
  protected void fillSettingsByDefaultValue(@NotNull PhpCSConfiguration settings,
                                            @NotNull PhpCSConfiguration localConfiguration,
                                            @NotNull NullableFunction<String, String> preparePath) {
    super.fillSettingsByDefaultValue(settings, localConfiguration, preparePath);
    // This array includes the custom entry, but setStandards filters it out, so only real
    // standards are copied.
    String[] standards = localConfiguration.getStandards();
    if (standards.length > 0) {
      settings.setStandards(standards);
    }
    // A trailing ".bat" is trimmed before preparePath maps the path, e.g. "/tools/phpcbf.bat"
    // becomes "/tools/phpcbf"; a null result from preparePath is stored as is.
    settings.setPhpCodeBeautifierPath(preparePath.fun(StringUtil.trimEnd(localConfiguration.getPhpCodeBeautifierPath(), ".bat")));
  }
}
