/*
 * Defines an extension point for PHPUnit settings loaders: implementations are registered under
 * the name below and listed by getInstances. canLoad checks raw XML text and load builds settings
 * from a parsed element, possibly returning null. fillSettingsByDefaultValue seeds a target
 * settings object from local settings, converting each path on the way.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableFunction;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfigurationFactory;

import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public abstract class PhpUnitSettingsLoader extends PhpTestFrameworkConfigurationFactory<PhpUnitSettings> {
  private static final ExtensionPointName<PhpUnitSettingsLoader> EP_NAME = ExtensionPointName.create("com.jetbrains.php.phpunit.phpUnitSettingsLoader");

  public PhpUnitSettingsLoader() {
    // Binds the factory to the PHPUnit framework type; the second argument is passed as null.
    super(PhpUnitFrameworkType.getInstance(), null);
  }

  public static PhpUnitSettingsLoader @NotNull [] getInstances() {
    return EP_NAME.getExtensions();
  }

  public abstract boolean canLoad(@NotNull String xml);

  @Nullable
  public abstract PhpUnitSettings load(@NotNull Element xml);

  @Override
  public void fillSettingsByDefaultValue(@NotNull PhpTestFrameworkConfiguration local,
                                         @NotNull PhpUnitSettings settings,
                                         @NotNull NullableFunction<String, String> pathConverter) {
    // Assumes the local configuration is PhpUnitSettings; any other type fails this cast.
    PhpUnitSettings localSettings = (PhpUnitSettings) local;

    // Each path goes through pathConverter, and only a non-empty result overwrites; if the
    // converter returns null or "", the target keeps its existing value.
    String remoteCustomLoader = pathConverter.fun(localSettings.getCustomLoaderPath());
    if (StringUtil.isNotEmpty(remoteCustomLoader)) {
      settings.setCustomLoaderPath(remoteCustomLoader);
    }

    String remotePhpUnitPhar = pathConverter.fun(localSettings.getPhpUnitPharPath());
    if (StringUtil.isNotEmpty(remotePhpUnitPhar)) {
      settings.setPhpUnitPharPath(remotePhpUnitPhar);
    }

    String remoteConfigurationFile = pathConverter.fun(localSettings.getConfigurationFilePath());
    if (StringUtil.isNotEmpty(remoteConfigurationFile)) {
      settings.setConfigurationFilePath(remoteConfigurationFile);
    }

    String remoteBootstrapFile = pathConverter.fun(localSettings.getBootstrapFilePath());
    if (StringUtil.isNotEmpty(remoteBootstrapFile)) {
      settings.setBootstrapFilePath(remoteBootstrapFile);
    }

    // Load method and both flags are copied unconditionally, even when the matching paths were not
    // converted.
    settings.setLoadMethod(localSettings.getLoadMethod());
    settings.setUseConfigurationFile(localSettings.isUseConfigurationFile());
    settings.setUseBootstrapFile(localSettings.isUseBootstrapFile());
  }
}
