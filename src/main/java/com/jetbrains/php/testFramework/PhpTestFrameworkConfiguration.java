/*
 * Describes one test framework setup: its framework type, executable path and optional
 * configuration file, whether it is local or project-level, and how it is copied. Only copyTo and
 * the static ordering helper have bodies here; all other members are left to implementations.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpTestFrameworkConfiguration {
  @NotNull
  @Nls
  String getId();

  @NotNull
  @Nls
  String getPresentableName(@Nullable Project project);

  @NotNull
  PhpTestFrameworkType getFrameworkType();

  void setFrameworkType(@NotNull PhpTestFrameworkType frameworkType);

  boolean isLocal();

  boolean isProjectLevel();

  boolean isAvailable();

  @Nullable
  @NlsSafe
  String getExecutablePath();

  void setExecutablePath(@Nullable String executablePath);

  boolean isUseConfigurationFile();

  void setUseConfigurationFile(boolean useConfigurationFile);

  @Nullable
  @NlsSafe
  String getConfigurationFilePath();

  void setConfigurationFilePath(@Nullable String configurationFilePath);

  @Nullable PhpTestFrameworkConfiguration copyWithSettingsSource(@Nullable Project project);

  @NotNull PhpTestFrameworkConfiguration copy();

  @NotNull
  default PhpTestFrameworkConfiguration copyTo(@NotNull PhpTestFrameworkConfiguration configuration) {
    configuration.setFrameworkType(getFrameworkType());
    configuration.setExecutablePath(getExecutablePath());
    configuration.setUseConfigurationFile(isUseConfigurationFile());
    configuration.setConfigurationFilePath(getConfigurationFilePath());
    return configuration;
  }

  static int compareTo(@Nullable Project project, @NotNull PhpTestFrameworkConfiguration o1, @NotNull PhpTestFrameworkConfiguration o2) {
    PhpTestFrameworkType type1 = o1.getFrameworkType();
    PhpTestFrameworkType type2 = o2.getFrameworkType();

    // Ordering is by framework type first, then local configurations first, then by presentable
    // name.
    if (type1 != type2) {
      return type1.compareTo(type2);
    }
    if (o1.isLocal()) {
      // A local o1 is placed first without checking o2.
      return -1;
    }
    if (o2.isLocal()) {
      return 1;
    }
    // Compared case-sensitively, so "A" sorts before "a".
    return StringUtil.compare(o1.getPresentableName(project), o2.getPresentableName(project), false);
  }
}
