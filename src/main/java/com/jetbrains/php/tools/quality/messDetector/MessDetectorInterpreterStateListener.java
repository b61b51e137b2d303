/*
 * Forwards each PHP interpreter-change notification for a project to that project's Mess Detector
 * configuration manager through onInterpretersUpdate.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpInterpretersStateListener;

import org.jetbrains.annotations.NotNull;

public class MessDetectorInterpreterStateListener implements PhpInterpretersStateListener {
  @Override
  public void onInterpretersUpdate(@NotNull Project project) {
    MessDetectorConfigurationManager.getInstance(project).onInterpretersUpdate();
  }
}
