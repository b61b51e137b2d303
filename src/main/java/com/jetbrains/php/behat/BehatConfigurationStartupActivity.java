/*
 * When a project opens and no Behat executable path is set, points Behat at a behat.phar found
 * directly in the project base directory. The default project is skipped.
 */
package com.jetbrains.php.behat;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import org.jetbrains.annotations.NotNull;

public class BehatConfigurationStartupActivity implements StartupActivity.DumbAware {

  @Override
  public void runActivity(@NotNull Project project) {
    if (!project.isDefault()) {
      PhpTestFrameworkConfiguration config = BehatSettingsManager.getInstance(project).getLocalConfig();
      // A configured, non-empty path is never replaced; only a missing config or an empty path
      // starts the search.
      if (config == null || StringUtil.isEmpty(config.getExecutablePath())) {
        final VirtualFile projectDirectory = project.getBaseDir();
        if (projectDirectory != null) {
          // findChild checks only the immediate children of the base directory, not subfolders.
          final VirtualFile phar = projectDirectory.findChild("behat.phar");
          if (phar != null) {
            // The config is fetched again here instead of reusing config, which may be null on
            // this branch.
            BehatSettingsManager.getInstance(project).getOrCreateByInterpreter(null).setExecutablePath(phar.getPresentableUrl());
          }
        }
      }
    }
  }
}
