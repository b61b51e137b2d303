package com.jetbrains.php.settingsSummary.util;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.phpInfo.PhpInfo;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * What PHP knows about credentials of one connection kind: the name it suggests for an interpreter reached
 * through them, the settings it reports, its validation and the connection's presentable name.
 */
public interface PhpCredentialsContribution<T> {
  /**
   * phpInfo may be null, so a name is suggested without it or null is returned.
   */
  @Nullable
  String suggestName(T credentials, @Nullable PhpInfo phpInfo);

  /**
   * Appends to the summary builder that PhpSettingsCollector passes after the remote interpreter
   * entries.
   */
  void collectSettings(T credentials, StringBuilder builder);

  @Nullable
  @Nls
  String validate(@Nullable Project project, T credentials);

  @Nullable
  String getConnectionPresentableName(T credentials);
}
