/*
 * Records two feature-usage counter events for PHP rename refactorings: one for renaming to a
 * constructor and one for renaming a class. Both events belong to one event log group at version
 * 2. getGroup hands that group to the statistics platform, and callers fire the events through the
 * static trigger methods with the current project.
 */
package com.jetbrains.php.refactoring.rename.statistics;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class PhpConstructorRenameUsageCollector extends CounterUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("php.rename.constructor", 2);
  private static final EventId RENAME_TO_CONSTRUCT = GROUP.registerEvent("rename.to.construct");
  private static final EventId RENAME_CLASS = GROUP.registerEvent("rename.class");

  public static void triggerRenameToConstructor(@NotNull Project project) {
    RENAME_TO_CONSTRUCT.log(project);
  }

  public static void triggerRenameClass(@NotNull Project project) {
    RENAME_CLASS.log(project);
  }


  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
