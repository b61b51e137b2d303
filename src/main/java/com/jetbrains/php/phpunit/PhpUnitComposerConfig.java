/*
 * Configures PHPUnit for an interpreter from a Composer installation of the phpunit/phpunit
 * package. It locates the autoloader in the vendor directory and stores it as the custom loader
 * path for that interpreter. When the settings use the custom loader, it reads phpunit.xml, or
 * else phpunit.xml.dist, at the project base to update the test directories. It may also add a run
 * configuration that uses that file. A custom loader path that is already set leaves everything
 * unchanged.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PathUtil;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.testFramework.PhpTestFrameworkComposerConfig;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitComposerConfig extends PhpTestFrameworkComposerConfig {

  /**
   * These two values are handed to the base class together with the framework type.
   */
  @NonNls private static final String PACKAGE = "phpunit/phpunit";
  @NonNls private static final String RELATIVE_PATH = "autoload.php";

  public PhpUnitComposerConfig() {
    super(PhpUnitFrameworkType.getInstance(), PACKAGE, RELATIVE_PATH);
  }


  @Override
  public void updateSettings(@NotNull Project project, @Nullable PhpInterpreter interpreter) {
    // This overload always allows creating a run configuration.
    updateSettings(project, interpreter, true);
  }

  @Override
  public PhpTestFrameworkConfiguration updateSettings(@NotNull Project project, @Nullable PhpInterpreter interpreter, boolean withRunConfig) {
    final PhpUnitSettings settings = PhpUnitSettingsManager.getInstance(project).getSettingsByInterpreter(interpreter);

    // An existing non-empty loader path is kept, and the null result signals that nothing was
    // changed.
    if (settings != null && !StringUtil.isEmpty(settings.getCustomLoaderPath())) {
      return null;
    }

    final String autoloader = findFromComposerVendor(project);

    // Without a Composer autoloader there is nothing to configure, so no settings are created.
    if (StringUtil.isEmpty(autoloader)) {
      return null;
    }

    PhpUnitSettings newSettings = PhpUnitSettingsManager.getInstance(project).getOrCreateByInterpreter(interpreter);
    // Paths for remote interpreters are stored exactly as found, while local paths are converted
    // to the platform's separators, so on Windows a/b becomes a\b.
    newSettings.setCustomLoaderPath(interpreter != null && interpreter.isRemote() ? autoloader : PathUtil.toSystemDependentName(autoloader));

    // The loader path is stored in every case, but run configurations are updated and the
    // notification is sent only when the custom loader is the active load method.
    if (newSettings.getLoadMethod() == PhpUnitSettings.LoadMethod.CUSTOM_LOADER) {
      updateRunConfigurations(project, newSettings, withRunConfig);
      notify(project, newSettings);
    }

    return newSettings;
  }

  @Override
  protected void updateRunConfigurations(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration configuration, boolean withRunConfig) {
    // phpunit.xml takes precedence, and phpunit.xml.dist is tried only when phpunit.xml is absent.
    VirtualFile file = VfsUtil.findRelativeFile(project.getBaseDir(), FileUtil.toCanonicalPath(getDefaultConfigName()));
    if (file == null) {
      file = VfsUtil.findRelativeFile(project.getBaseDir(), FileUtil.toCanonicalPath(getDefaultConfigName() + ".dist"));
    }
    if (file == null) {
      return;
    }

    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // A file that does not parse as a PHPUnit configuration file updates neither the directories
    // nor the run configurations.
    if (psiFile != null && PhpUnitUtil.isPhpUnitConfigurationFile(psiFile)) {
      updateByConfigurationFile(project, configuration, file);

      if (withRunConfig) {
        ConfigurationFactory[] factories = getConfigurationType().getConfigurationFactories();

        // With zero factories or more than one, no run configuration is created.
        if (factories != null && factories.length == 1) {
          RunManager runManger = RunManager.getInstance(project);
          // The run configuration is named after the found file, for example phpunit.xml.dist.
          final RunnerAndConfigurationSettings settings = runManger.createConfiguration(file.getName(), factories[0]);
          // The cast relies on the single factory producing a PhpUnitLocalRunConfiguration.
          final PhpUnitTestRunnerSettings testRunnerSettings = ((PhpUnitLocalRunConfiguration)settings.getConfiguration()).getSettings().getTestRunnerSettings();
          // XML scope makes the run configuration take its tests from the configuration file.
          testRunnerSettings.setScope(PhpUnitTestRunnerSettings.Scope.XML);
          runManger.addConfiguration(settings);
        }
      }
    }
  }

  @NotNull
  @Override
  protected String getDefaultConfigName() {
    return "phpunit.xml";
  }

  @NotNull
  @Override
  protected ConfigurationType getConfigurationType() {
    return PhpUnitLocalRunConfigurationType.getInstance();
  }

  @Override
  protected void updateByConfigurationFile(@NotNull Project project, @NotNull PhpTestFrameworkConfiguration configuration, @NotNull VirtualFile file) {
    super.updateByConfigurationFile(project, configuration, file);
    // After the base update, the test directories are replaced by those read from this
    // configuration file, and getTestRoots later returns them.
    PhpUnitDirectoriesManager.getInstance(project).updateDirectories(PhpUnitInfoComponent.getPhpUnitDirectories(project, file.getPath()));
  }

  @Override
  @NotNull
  public Collection<String> getTestRoots(@NotNull Project project) {
    return PhpUnitDirectoriesManager.getInstance(project).getDirectories();
  }
}
