package com.jetbrains.php.workshop.generation;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpWorkshopUsageCollector extends ProjectUsagesCollector {

  /**
   * Version 3 of this statistics group; the event schema below belongs to that version.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.workshop", 3);
  /**
   * The distribution field accepts only the DOCKER branch name, which is the only value ever
   * reported.
   */
  private static final EventId1<String> WORKSHOP = GROUP.registerEvent("workshop", EventFields.String(
    "distribution", Collections.singletonList(PhpStormWorkshopType.DOCKER.getBranch())));

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  @Override
  public @NotNull Set<MetricEvent> getMetrics(@NotNull Project project) {
    // Default and disposed projects return nothing before the service is looked up.
    if (project.isDefault() || project.isDisposed()) {
      return Collections.emptySet();
    }

    final PhpStormWorkshopService dataService = PhpStormWorkshopService.getInstance(project);
    // Only projects that the workshop generator created successfully have this flag set.
    if (!dataService.isEnabled()) {
      return Collections.emptySet();
    }
    else {
      return Collections.singleton(WORKSHOP.metric(PhpStormWorkshopType.DOCKER.getBranch()));
    }
  }
}
