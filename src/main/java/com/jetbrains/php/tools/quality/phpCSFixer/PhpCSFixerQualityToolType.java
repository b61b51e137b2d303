/*
 * Describes PHP CS Fixer to the generic quality tool framework through a single shared instance.
 * Each override supplies one PHP CS Fixer piece to the shared code. Some are per-project services:
 * the blacklist, the configuration manager and the project configuration. Others are created fresh
 * on each call: the inspection, settings form, configurable and empty configuration.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.tools.quality.QualityToolBlackList;
import com.jetbrains.php.tools.quality.QualityToolConfigurableForm;
import com.jetbrains.php.tools.quality.QualityToolConfigurationManager;
import com.jetbrains.php.tools.quality.QualityToolConfigurationProvider;
import com.jetbrains.php.tools.quality.QualityToolProjectConfiguration;
import com.jetbrains.php.tools.quality.QualityToolType;
import com.jetbrains.php.tools.quality.QualityToolValidationInspection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpCSFixerQualityToolType extends QualityToolType<PhpCSFixerConfiguration> {
  /**
   * The only instance, since the constructor is private; PhpCSFixerProjectConfiguration refers to
   * it directly.
   */
  public static final PhpCSFixerQualityToolType INSTANCE = new PhpCSFixerQualityToolType();

  private PhpCSFixerQualityToolType() {
  }

  @Override
  public @NotNull String getDisplayName() {
    // The same name the options panel passes when building and opening its settings link.
    return "PHP CS Fixer";
  }

  @Override
  public @NotNull QualityToolBlackList getQualityToolBlackList(@NotNull Project project) {
    return PhpCSFixerBlackList.getInstance(project);
  }

  @Override
  protected @NotNull QualityToolConfigurationManager<PhpCSFixerConfiguration> getConfigurationManager(@NotNull Project project) {
    return PhpCSFixerConfigurationManager.getInstance(project);
  }

  @Override
  protected @NotNull QualityToolValidationInspection getInspection() {
    // Returns a new inspection on each call rather than sharing one.
    return new PhpCSFixerValidationInspection();
  }

  @Override
  protected @Nullable QualityToolConfigurationProvider<PhpCSFixerConfiguration> getConfigurationProvider() {
    // Declared nullable, so the framework must handle a missing provider.
    return PhpCSFixerConfigurationProvider.getInstances();
  }

  @Override
  protected @NotNull QualityToolConfigurableForm<PhpCSFixerConfiguration> createConfigurableForm(@NotNull Project project, PhpCSFixerConfiguration settings) {
    // Builds a new form for the given settings object each time the settings page needs one.
    return new PhpCSFixerConfigurableForm<>(project, settings);
  }

  @Override
  protected @NotNull Configurable getToolConfigurable(@NotNull Project project) {
    return new PhpCSFixerConfigurable(project);
  }

  @Override
  protected @NotNull QualityToolProjectConfiguration<PhpCSFixerConfiguration> getProjectConfiguration(@NotNull Project project) {
    return PhpCSFixerProjectConfiguration.getInstance(project);
  }

  @Override
  protected @NotNull PhpCSFixerConfiguration createConfiguration() {
    return new PhpCSFixerConfiguration();
  }

  @Override
  public @Nullable String getHelpTopic() {
    return "reference.settings.php.phpcsfixer";
  }
}
