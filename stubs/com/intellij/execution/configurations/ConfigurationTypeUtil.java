// Stand-in for the IDE platform's ConfigurationTypeUtil: finds a registered configuration type.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() { }

  public static <T extends ConfigurationType> @NotNull T findConfigurationType(@NotNull Class<T> configurationTypeClass) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
    }
    throw new IllegalStateException("Configuration type " + configurationTypeClass.getName() + " is not registered");
  }

  public static @Nullable ConfigurationType findConfigurationType(@NotNull String id) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (type.getId().equals(id)) return type;
    }
    return null;
  }
}
