/*
 * Reports Drupal framework usage to the IDE statistics log. A project counts as using Drupal only
 * when its Drupal support is enabled and its configuration is valid, and only then is the
 * configured major version recorded.
 */
package com.jetbrains.php.drupal;

import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.frameworks.PhpFrameworkUsageProvider;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DrupalFeatureUsageProvider implements PhpFrameworkUsageProvider {

  @Override
  public @NotNull String getName() {
    return "Drupal";
  }

  @Override
  public boolean isEnabled(@NotNull Project project) {
    DrupalDataService dataService = DrupalDataService.getInstance(project);

    return dataService.isEnabled() && dataService.isConfigValid();
  }

  @Override
  public List<EventPair<?>> registerData(@NotNull Project project) {
    DrupalDataService dataService = DrupalDataService.getInstance(project);
    // The same check is repeated before the version is read, so a disabled or invalid
    // configuration yields an empty list.
    if (dataService.isEnabled() && dataService.isConfigValid()) {
      // The major number becomes a Version with zero minor and patch parts, e.g. NINE gives 9.0.0.
      return List.of(EventFields.VersionByObject.with(new Version(dataService.getVersion().getNumber(), 0, 0)));
    }
    return Collections.emptyList();
  }
}
