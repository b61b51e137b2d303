/*
 * Application-wide service contract that returns, per project, the set of PHP language features
 * recorded as used. getInstance fetches the registered implementation from the application.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public interface PhpLanguageFeatureUsagesTracker {
  @NotNull
  static PhpLanguageFeatureUsagesTracker getInstance() {
    return ApplicationManager.getApplication().getService(PhpLanguageFeatureUsagesTracker.class);
  }

  @NotNull
  EnumSet<PhpLanguageFeature> getUsedFeatures(@NotNull Project project);
}
