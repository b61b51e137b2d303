/*
 * Connects PHP_CodeSniffer to the generic quality-tool framework by supplying a PhpCS
 * implementation for each hook that QualityToolType declares: blacklist, configuration manager,
 * project configuration, validation inspection, settings form and configurable. Per-project
 * objects come from getInstance(project) lookups, while the inspection, forms, configurables and
 * configurations are built fresh on each call. The private constructor leaves INSTANCE as the only
 * object of this type, and the message processor returns that field as its tool type.
 */
package com.jetbrains.php.tools.quality.phpcs;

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

public final class PhpCSQualityToolType extends QualityToolType<PhpCSConfiguration> {

  /**
   * The only instance, since the constructor is private; code outside this class reaches the PhpCS
   * tool type through this field.
   */
  public static final PhpCSQualityToolType INSTANCE = new PhpCSQualityToolType();

  private PhpCSQualityToolType() {
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "PHP_CodeSniffer";
  }

  @Override
  @NotNull
  public QualityToolBlackList getQualityToolBlackList(@NotNull Project project) {
    return PhpCSBlackList.getInstance(project);
  }

  @NotNull
  @Override
  protected QualityToolConfigurationManager<PhpCSConfiguration> getConfigurationManager(@NotNull Project project) {
    return PhpCSConfigurationManager.getInstance(project);
  }

  @NotNull
  @Override
  protected QualityToolValidationInspection getInspection() {
    return new PhpCSValidationInspection();
  }

  @Override
  @Nullable
  protected QualityToolConfigurationProvider<PhpCSConfiguration> getConfigurationProvider() {
    // Marked nullable, unlike the other hooks, so callers have to handle the case where no
    // provider is available.
    return PhpCSConfigurationProvider.getInstances();
  }

  @Override
  @NotNull
  protected QualityToolConfigurableForm<PhpCSConfiguration> createConfigurableForm(@NotNull Project project,
                                                                                   PhpCSConfiguration settings) {
    // The form edits the settings object passed in by the caller rather than a copy made here.
    return new PhpCSConfigurableForm<>(project, settings);
  }

  @NotNull
  @Override
  protected Configurable getToolConfigurable(@NotNull Project project) {
    return new PhpCSConfigurable(project);
  }

  @NotNull
  @Override
  protected QualityToolProjectConfiguration<PhpCSConfiguration> getProjectConfiguration(@NotNull Project project) {
    return PhpCSProjectConfiguration.getInstance(project);
  }

  @Override
  @NotNull
  protected PhpCSConfiguration createConfiguration() {
    // Each call returns a new configuration with default values, so callers do not share one
    // mutable object.
    return new PhpCSConfiguration();
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "reference.settings.php.codesniffer";
  }
}
