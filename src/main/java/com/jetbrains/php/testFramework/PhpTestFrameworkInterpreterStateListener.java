/*
 * Relays interpreter list changes to the project's test framework settings manager, which reacts
 * through its own onInterpretersUpdate.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpretersStateListener;

import org.jetbrains.annotations.NotNull;

public class PhpTestFrameworkInterpreterStateListener implements PhpInterpretersStateListener {

  @Override
  public void onInterpretersUpdate(@NotNull Project project) {
    PhpTestFrameworkSettingsManager.getInstance(project).onInterpretersUpdate();
  }
}
