/*
 * Passes the platform's interpreter-change notification for a project on to that project's
 * PhpUnitSettingsManager.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpretersStateListener;

import org.jetbrains.annotations.NotNull;

public class PhpUnitInterpreterStateListener implements PhpInterpretersStateListener {
  @Override
  public void onInterpretersUpdate(@NotNull Project project) {
    PhpUnitSettingsManager.getInstance(project).onInterpretersUpdate();
  }
}
