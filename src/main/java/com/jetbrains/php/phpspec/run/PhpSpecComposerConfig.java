/*
 * Describes how a Composer-installed PhpSpec is found and configured. The package name and binary
 * path go to the base class, phpspec.yml is the default config file, and test roots come from the
 * suites stored in the settings manager. Reading a config file refreshes those suites, so
 * getTestRoots reflects the last configuration file processed.
 */
package com.jetbrains.php.phpspec.run;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.phpspec.PhpSpecFrameworkType;
import com.jetbrains.php.phpspec.PhpSpecInfoComponent;
import com.jetbrains.php.phpspec.PhpSpecSettingsManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkComposerConfig;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

final class PhpSpecComposerConfig extends PhpTestFrameworkComposerConfig {

  private static final String PACKAGE = "phpspec/phpspec";
  private static final String RELATIVE_PATH = "phpspec/phpspec/bin/phpspec";
  private static final String PHPSPEC_YML = "phpspec.yml";

  PhpSpecComposerConfig() {
    super(PhpSpecFrameworkType.getInstance(), PACKAGE, RELATIVE_PATH);
  }

  @NotNull
  @Override
  protected String getDefaultConfigName() {
    return PHPSPEC_YML;
  }

  @NotNull
  @Override
  protected ConfigurationType getConfigurationType() {
    return PhpSpecRunConfigurationType.getInstance();
  }

  @Override
  protected void updateByConfigurationFile(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration tfConfig, @NotNull VirtualFile vfConfig) {
    super.updateByConfigurationFile(project, tfConfig, vfConfig);
    // Runs after the base update; suites parsed from the config file's path are handed to
    // updateSuites, the store that getTestRoots reads from.
    PhpSpecSettingsManager.getInstance(project).updateSuites(PhpSpecInfoComponent.getSpecSuites(project, vfConfig.getPath()));
  }

  @NotNull
  @Override
  public Collection<String> getTestRoots(@NotNull Project project) {
    // One root per stored suite, each being its full path; with no suites the collection is empty.
    return ContainerUtil.map(PhpSpecSettingsManager.getInstance(project).getSuites(), PhpSpecSettingsManager.PhpSpecSuiteConfiguration::getFullPath);
  }
}
