/*
 * Runs the startup work of the Composer, include-path, PHAR and runtime library managers one after
 * another, in that fixed order, as a single DumbAware activity, so it can run while indexing is
 * still in progress.
 */
package com.jetbrains.php.config.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.jetbrains.php.composer.lib.ComposerLibraryManager;
import com.jetbrains.php.phar.PharLibraryManager;

import org.jetbrains.annotations.NotNull;

public class PhpLibraryStartupActivity implements StartupActivity.DumbAware {

  @Override
  public void runActivity(@NotNull Project project) {
    new ComposerLibraryManager.ComposerStartupActivity().runActivity(project);
    new PhpIncludePathManager.IncludePathStartupActivity().runActivity(project);
    new PharLibraryManager.PharStartupActivity().runActivity(project);
    new PhpRuntimeLibraryRootsProvider.PhpRuntimeStartupActivity().runActivity(project);
  }
}
