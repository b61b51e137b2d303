// Stand-in for the IDE platform's PredefinedConfigurationUtil: makes the built-in structural search templates.
package com.intellij.structuralsearch;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.structuralsearch.plugin.ui.Configuration;
import org.jetbrains.annotations.NotNull;

public final class PredefinedConfigurationUtil {
  private PredefinedConfigurationUtil() { }

  public static @NotNull Configuration createLegacyConfiguration(@NotNull String name, @NotNull String refName, @NotNull String pattern,
                                                                 @NotNull String category, @NotNull LanguageFileType fileType) {
    Configuration configuration = new Configuration(name, refName, pattern, category, fileType);
    configuration.setPredefined(true);
    return configuration;
  }
}
