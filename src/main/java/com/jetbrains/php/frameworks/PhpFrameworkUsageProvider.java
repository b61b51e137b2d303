package com.jetbrains.php.frameworks;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Registered per framework integration; tells whether a project uses the framework (for usage
 * statistics), under an unlocalized name.
 */
public interface PhpFrameworkUsageProvider {
  ExtensionPointName<PhpFrameworkUsageProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.frameworkUsageProvider");

  /**
   * Unlocalized, unlike the settings provider's name.
   */
  @NotNull
  String getName();

  /**
   * True when the project uses the framework.
   */
  boolean isEnabled(@NotNull Project project);

  /** Further data reported with the framework's usage (such as its version); none by default. */
  default java.util.List<com.intellij.internal.statistic.eventLog.events.EventPair<?>> registerData(@NotNull Project project) {
    return java.util.Collections.emptyList();
  }
}
