/*
 * Describes one kind of PHP quality tool registered through an extension point. A subclass
 * supplies the tool's display name, blacklist, configuration manager and provider, settings form,
 * configurable, project configuration and validation inspection. The inspection id and short name
 * are derived from getInspection by default.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolType<C extends QualityToolConfiguration> {
  /**
   * All tool kinds are found through this extension point name.
   */
  static ExtensionPointName<QualityToolType> EP_NAME = ExtensionPointName.create("com.jetbrains.php.tools.quality.type");

  @NotNull
  public static QualityToolType[] getQualityToolTypes() {
    // Returns every registered implementation; callers iterate this array to visit all tools.
    return EP_NAME.getExtensions();
  }

  @NotNull
  @IntentionFamilyName
  @NlsActions.ActionText
  public abstract String getDisplayName();

  @NotNull
  public abstract QualityToolBlackList getQualityToolBlackList(@NotNull Project project);

  @NotNull
  protected abstract QualityToolConfigurationManager<C> getConfigurationManager(@NotNull Project project);

  @NotNull
  protected abstract QualityToolValidationInspection getInspection();

  @Nullable
  protected abstract QualityToolConfigurationProvider<C> getConfigurationProvider();

  @NotNull
  protected abstract QualityToolConfigurableForm<C> createConfigurableForm(@NotNull Project project, C configuration);

  @NotNull
  protected abstract Configurable getToolConfigurable(@NotNull Project project);

  @NotNull
  protected abstract QualityToolProjectConfiguration getProjectConfiguration(@NotNull Project project);

  @NotNull
  protected abstract C createConfiguration();

  @Nullable
  public String getHelpTopic() {
    return null;
  }

  /**
   * The default null means the tool has no global inspection.
   */
  public QualityToolValidationGlobalInspection getGlobalTool(@NotNull Project project, @Nullable InspectionProfile profile) {
    return null;
  }

  public String getInspectionId() {
    return getInspection().getID();
  }

  /**
   * The default ignores the project.
   */
  public String getInspectionShortName(@NotNull Project project) {
    return getInspection().getShortName();
  }
}
