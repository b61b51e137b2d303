/*
 * Fills in a test framework's executable path from the project's Composer vendor directory for one
 * framework package. updateSettings leaves configurations that already have an executable path
 * alone. Otherwise it finds the executable, gets or creates the configuration for the interpreter
 * and sets the path. updateRunConfigurations then points the configuration at the framework's
 * default config file, or its ".dist" variant, in the project base directory and can add a run
 * configuration scoped to that file. Subclasses supply the default config name and run
 * configuration type, and static helpers find registered instances among the Composer config
 * client extensions.
 */
package com.jetbrains.php.testFramework;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.configData.ComposerConfigClient;
import com.jetbrains.php.composer.configData.PackageComposerConfigClient;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.testFramework.run.PhpTestRunConfiguration;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings;

import java.util.Collection;
import java.util.Collections;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTestFrameworkComposerConfig extends PackageComposerConfigClient {
  /**
   * Matched by identity in getTestFrameworkComposerConfig.
   */
  private final PhpTestFrameworkType myFrameworkType;

  public PhpTestFrameworkComposerConfig(@NotNull PhpTestFrameworkType frameworkType,
                                        @NotNull String frameworkPackage,
                                        @NotNull String relativePath) {
    super(frameworkPackage, relativePath);
    myFrameworkType = frameworkType;
  }

  @Override
  public void updateSettings(@NotNull Project project, @Nullable PhpInterpreter interpreter) {
    // The inherited entry point always asks for a run configuration as well.
    updateSettings(project, interpreter, true);
  }

  @Nullable
  public PhpTestFrameworkConfiguration updateSettings(@NotNull Project project, @Nullable PhpInterpreter interpreter, boolean withRunConfig) {
    PhpTestFrameworkSettingsManager manager = PhpTestFrameworkSettingsManager.getInstance(project);
    PhpTestFrameworkConfiguration configuration = manager.getConfigByInterpreter(myFrameworkType, interpreter);
    // An executable path that is already set wins: nothing changes and null is returned, so user
    // settings are never overwritten.
    if (configuration != null && !StringUtil.isEmpty(configuration.getExecutablePath())) {
      return null;
    }

    String executablePath = findFromComposerVendor(project);
    // Needs a non-empty path that also exists on the local file system.
    if (!StringUtil.isEmpty(executablePath) && FileUtil.exists(executablePath)) {
      PhpTestFrameworkConfiguration newConfig = PhpTestFrameworkSettingsManager.getInstance(project).getOrCreateByInterpreter(myFrameworkType, interpreter);
      // Remote interpreters keep the path as found; for others it gets system separators, so on
      // Windows "vendor/bin/x" becomes "vendor\bin\x".
      newConfig.setExecutablePath(interpreter != null && interpreter.isRemote() ? executablePath : PathUtil.toSystemDependentName(executablePath));
      updateRunConfigurations(project, newConfig, withRunConfig);

      // The notice comes only after the path and any config file settings are in place.
      notify(project, newConfig);
      return newConfig;
    }
    return null;
  }

  protected void updateRunConfigurations(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration configuration, boolean withRunConfig) {
    // The plain name is tried first and the ".dist" name only when it is missing; for a default
    // name "foo.xml" the fallback is "foo.xml.dist".
    VirtualFile vendorConfiguration = VfsUtil.findRelativeFile(project.getBaseDir(), FileUtil.toCanonicalPath(getDefaultConfigName()));
    if (null == vendorConfiguration) {
      vendorConfiguration = VfsUtil.findRelativeFile(project.getBaseDir(), FileUtil.toCanonicalPath(getDefaultConfigName() + ".dist"));
    }
    // With no config file, neither the configuration nor any run configuration changes.
    if (null == vendorConfiguration) {
      return;
    }

    updateByConfigurationFile(project, configuration, vendorConfiguration);

    if (withRunConfig) {
      ConfigurationFactory[] configurationFactories = PhpTestFrameworkComposerConfig.this.getConfigurationType().getConfigurationFactories();
      // A null array or any count other than one skips the run configuration, but the config file
      // settings above are kept.
      if (configurationFactories == null || configurationFactories.length != 1) {
        return;
      }

      RunManager runManager = RunManager.getInstance(project);

      // The run configuration is named after the config file, and the cast assumes the single
      // factory produces a PhpTestRunConfiguration.
      RunnerAndConfigurationSettings configuration1 = runManager.createConfiguration(vendorConfiguration.getName(), configurationFactories[0]);
      PhpTestRunnerSettings phpTestRunnerSettings = ((PhpTestRunConfiguration)configuration1.getConfiguration())
        .getSettings().getRunnerSettings();
      // With this scope, running the configuration uses the config file found above.
      phpTestRunnerSettings.setScope(PhpTestRunnerSettings.Scope.ConfigurationFile);
      runManager.addConfiguration(configuration1);
    }
  }

  protected void updateByConfigurationFile(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration configuration, @NotNull VirtualFile file) {
    // Overridable hook; by default it stores the file's full path and turns its use on.
    configuration.setUseConfigurationFile(true);
    configuration.setConfigurationFilePath(file.getPath());
  }

  @NotNull
  public Collection<String> getTestRoots(@NotNull Project project) {
    // Subclasses may override this; by default there are no test roots.
    return Collections.emptyList();
  }

  @NotNull
  protected abstract String getDefaultConfigName();

  @NotNull
  protected abstract ConfigurationType getConfigurationType();

  protected void notify(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration newConfig) {
    notify(project, newConfig.getFrameworkType().getDisplayName(), ComposerLogMessageBuilder.Settings.TEST_FRAMEWORKS);
  }

  @NotNull
  public static Collection<PhpTestFrameworkComposerConfig> getTestExtensions() {
    // Keeps only the Composer client extensions of this type, in extension order.
    return StreamEx.of(ComposerConfigClient.EP_NAME.getExtensions()).select(PhpTestFrameworkComposerConfig.class).toList();
  }

  @Nullable
  public static PhpTestFrameworkComposerConfig getTestFrameworkComposerConfig(PhpTestFrameworkType frameworkType) {
    // The first extension with the same framework type wins; null if none is registered.
    for (ComposerConfigClient client : EP_NAME.getExtensions()) {
      PhpTestFrameworkComposerConfig config = ObjectUtils.tryCast(client, PhpTestFrameworkComposerConfig.class);
      if (config != null && config.myFrameworkType == frameworkType) {
        return config;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public ComposerLogMessageBuilder.Settings getSettings() {
    return ComposerLogMessageBuilder.Settings.TEST_FRAMEWORKS;
  }
}
