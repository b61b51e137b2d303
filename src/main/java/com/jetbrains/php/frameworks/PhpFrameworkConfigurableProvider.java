package com.jetbrains.php.frameworks;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Registered per framework integration; makes the integration's settings page for a project.
 */
public interface PhpFrameworkConfigurableProvider {
  /**
   * Each framework integration registers an implementation under this extension point id.
   */
  ExtensionPointName<PhpFrameworkConfigurableProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.frameworkConfigurableProvider");

  /**
   * A localized name, shown to the user.
   */
  @Nls
  @NotNull
  String getName();

  @NotNull
  PhpFrameworkConfigurable createConfigurable(@NotNull Project project);
}
