/*
 * Forwards each interpreter-update notification for a project to that project's
 * PhpCSConfigurationManager so it can react to the change.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpretersStateListener;

import org.jetbrains.annotations.NotNull;

public class PhpCSInterpreterStateListener implements PhpInterpretersStateListener {

  @Override
  public void onInterpretersUpdate(@NotNull Project project) {
    PhpCSConfigurationManager.getInstance(project).onInterpretersUpdate();
  }
}
