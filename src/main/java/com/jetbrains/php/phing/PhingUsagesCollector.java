/*
 * Reports a single "build.file" event to the IDE's project usage statistics when the project's
 * PhingStateService has at least one registered build file, and reports nothing otherwise.
 */
package com.jetbrains.php.phing;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhingUsagesCollector extends ProjectUsagesCollector {
  /**
   * Group id "php.phing" with group version 2; its only event is "build.file".
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.phing", 2);
  private static final EventId BUILD_FILE_DESCRIPTOR = GROUP.registerEvent("build.file");

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  @Override
  public @NotNull Set<MetricEvent> getMetrics(@NotNull Project project) {
    return collectUsages(project);
  }

  @NotNull
  static Set<MetricEvent> collectUsages(@NotNull Project project) {
    final PhingStateService service = PhingStateService.getInstance(project);
    if (service.getBuildFiles().size() > 0) {
      return Collections.singleton(BUILD_FILE_DESCRIPTOR.metric());
    }
    return Collections.emptySet();
  }
}
