/*
 * Background startup activity that reloads the package cache for each opened project, skipped in
 * unit-test and headless runs.
 */
package com.jetbrains.php.composer.json.cache;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;

import org.jetbrains.annotations.NotNull;

public class ComposerPackagesCacheStartupActivity implements StartupActivity.Background {
  public void runActivity(@NotNull Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode() || ApplicationManager.getApplication().isHeadlessEnvironment()) return;
    ComposerPackagesCache.reload(project);
  }
}
