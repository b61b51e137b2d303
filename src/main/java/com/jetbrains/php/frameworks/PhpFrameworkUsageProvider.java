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

  @NotNull
  String getName();

  boolean isEnabled(@NotNull Project project);
}
