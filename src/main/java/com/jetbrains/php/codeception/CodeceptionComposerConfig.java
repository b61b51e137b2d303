/*
 * Links Codeception to Composer-based test framework setup. It names the codeception/codeception
 * package, the relative path of the codecept script, the default codeception.yml config file and
 * the Codeception run configuration type. When a configuration file is applied, the base update
 * runs first. The Codeception configurations read from that file are then handed to the project's
 * settings manager. Test roots are the paths of the configurations the settings manager holds.
 */
package com.jetbrains.php.codeception;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeception.run.CodeceptionRunConfigurationType;
import com.jetbrains.php.testFramework.PhpTestFrameworkComposerConfig;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class CodeceptionComposerConfig extends PhpTestFrameworkComposerConfig {
  private static final String PACKAGE = "codeception/codeception";
  private static final String RELATIVE_PATH = "codeception/codeception/codecept";

  public CodeceptionComposerConfig() {
    super(CodeceptionFrameworkType.getInstance(), PACKAGE, RELATIVE_PATH);
  }

  @Override
  protected @NotNull String getDefaultConfigName() {
    return "codeception.yml";
  }

  @Override
  protected @NotNull ConfigurationType getConfigurationType() {
    return CodeceptionRunConfigurationType.getInstance();
  }

  @Override
  protected void updateByConfigurationFile(@NotNull Project project,
                                           @NotNull PhpTestFrameworkConfiguration configuration,
                                           @NotNull VirtualFile file) {
    // The generic update runs before the Codeception-specific settings are refreshed from the same
    // file.
    super.updateByConfigurationFile(project, configuration, file);
    // Configurations are read from the file's path and passed to the settings manager, so later
    // directory and namespace lookups can match against them.
    Collection<CodeceptionSettingsManager.Configuration> configurations =
      CodeceptionInfoComponent.getConfigurations(project, file.getPath());
    CodeceptionSettingsManager.getInstance(project).updateConfigurations(configurations);
  }

  @Override
  public @NotNull Collection<String> getTestRoots(@NotNull Project project) {
    // Each stored configuration contributes its path as one test root.
    return ContainerUtil.map(CodeceptionSettingsManager.getInstance(project).getConfigurations(),
                             CodeceptionSettingsManager.Configuration::getPath);
  }
}
