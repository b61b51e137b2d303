/*
 * Runs on project startup, without waiting for indexing to finish, and asks the module detection
 * manager to offer Drupal integration setup for the project.
 */
package com.jetbrains.php.drupal;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.jetbrains.php.drupal.init.DrupalModuleDetectionManager;

import org.jetbrains.annotations.NotNull;

public class DrupalStartupActivity implements StartupActivity.DumbAware {

  @Override
  public void runActivity(@NotNull Project project) {
    DrupalModuleDetectionManager.offerIntegrationSetup(project);
  }
}
