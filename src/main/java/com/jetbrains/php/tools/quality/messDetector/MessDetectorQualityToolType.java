/*
 * Connects Mess Detector to the shared quality-tool framework by implementing each QualityToolType
 * hook for the MessDetectorConfiguration type. The constructor is private, so other code reaches
 * the type through the shared INSTANCE. The blacklist, configuration manager and project
 * configuration come from per-project getInstance lookups. The inspection, settings configurable,
 * settings form and blank configuration are built fresh on each call.
 */
package com.jetbrains.php.tools.quality.messDetector;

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

public final class MessDetectorQualityToolType extends QualityToolType<MessDetectorConfiguration> {
  /**
   * Single shared instance, created eagerly when the class loads, and the only object of this type
   * the shown code makes.
   */
  public static final MessDetectorQualityToolType INSTANCE = new MessDetectorQualityToolType();

  private MessDetectorQualityToolType() {
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Mess Detector";
  }

  @NotNull
  @Override
  public QualityToolBlackList getQualityToolBlackList(@NotNull Project project) {
    // Per-project lookup, so each project keeps its own blacklist.
    MessDetectorBlackList list = MessDetectorBlackList.getInstance(project);
    return list;
  }

  @NotNull
  @Override
  protected QualityToolConfigurationManager<MessDetectorConfiguration> getConfigurationManager(@NotNull Project project) {
    MessDetectorConfigurationManager manager = MessDetectorConfigurationManager.getInstance(project);
    return manager;
  }

  @NotNull
  @Override
  protected QualityToolValidationInspection getInspection() {
    return new MessDetectorValidationInspection();
  }

  @Nullable
  @Override
  protected QualityToolConfigurationProvider<MessDetectorConfiguration> getConfigurationProvider() {
    // The result is marked nullable, so callers must cope with no provider being available.
    return MessDetectorConfigurationProvider.getInstances();
  }

  @NotNull
  @Override
  protected QualityToolConfigurableForm<MessDetectorConfiguration> createConfigurableForm(@NotNull Project project,
                                                                                          MessDetectorConfiguration settings) {
    // Builds a new form for each call, bound to the given project and the settings object it
    // edits.
    return new MessDetectorConfigurableForm<>(project, settings);
  }

  @NotNull
  @Override
  protected Configurable getToolConfigurable(@NotNull Project project) {
    return new MessDetectorConfigurable(project);
  }

  @NotNull
  @Override
  protected QualityToolProjectConfiguration<MessDetectorConfiguration> getProjectConfiguration(@NotNull Project project) {
    MessDetectorProjectConfiguration configuration = MessDetectorProjectConfiguration.getInstance(project);
    return configuration;
  }

  @NotNull
  @Override
  protected MessDetectorConfiguration createConfiguration() {
    return new MessDetectorConfiguration();
  }

  @Override
  public @Nullable String getHelpTopic() {
    return "reference.settings.php.messdetector";
  }
}
