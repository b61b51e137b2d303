package com.jetbrains.php.config;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A provider which gives functions and methods which have custom format.
 */
public interface PhpCustomFormatFunctionsProvider {
  /**
   * Plugins register providers under this ID to add format functions beyond the ones configured by
   * the user.
   */
  ExtensionPointName<PhpCustomFormatFunctionsProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.config.customFormatFunctionsProvider");

  @NotNull
  Collection<PhpCustomFormatFunction> getCustomFormatFunctions(Project project);
}
