package com.jetbrains.php.refactoring.move.statistics;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Counts how the PHP move refactorings go: started, finished or cancelled, by refactoring, and the
 * same for moving an instance method to a given class, by whether it was asked for explicitly.
 */
public class PhpMoveRefactoringUsageCollector extends CounterUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("php.move.refactoring", 1);
  /**
   * Only these action ids are accepted for the field, so callers must pass one of them.
   */
  private static final PrimitiveEventField<String> ACTION = EventFields.String("action", List.of(
    "move.class", "move.namespace", "move.static.members", "move.file.constant", "move.function", "move.instance.method",
    "make.static.then.move"));
  private static final PrimitiveEventField<Boolean> EXPLICITLY = EventFields.Boolean("explicitly");
  private static final EventId1<String> STARTED = GROUP.registerEvent("started", ACTION);
  private static final EventId1<String> FINISHED = GROUP.registerEvent("finished", ACTION);
  private static final EventId1<String> CANCELLED = GROUP.registerEvent("cancelled", ACTION);
  /**
   * The flag tells whether moving the method to the given class was asked for explicitly.
   */
  private static final EventId1<Boolean> TO_CLASS_STARTED = GROUP.registerEvent("move.method.to.predefined.class.started", EXPLICITLY);
  private static final EventId1<Boolean> TO_CLASS_FINISHED = GROUP.registerEvent("move.method.to.predefined.class.finished", EXPLICITLY);
  private static final EventId1<Boolean> TO_CLASS_CANCELLED = GROUP.registerEvent("move.method.to.predefined.class.cancelled", EXPLICITLY);

  /**
   * The project is not passed to the log; the events carry only the action id.
   */
  public static void triggerMoveRefactoringStarted(@NotNull Project project, @NotNull String actionId) {
    STARTED.log(actionId);
  }

  public static void triggerMoveRefactoringFinished(@NotNull Project project, @NotNull String actionId) {
    FINISHED.log(actionId);
  }

  public static void triggerMoveRefactoringCancelled(@NotNull Project project, @NotNull String actionId) {
    CANCELLED.log(actionId);
  }

  public static void triggerMoveMethodToPredefinedClassStarted(@NotNull Project project, boolean isInvokedExplicitly) {
    TO_CLASS_STARTED.log(isInvokedExplicitly);
  }

  public static void triggerMoveMethodToPredefinedClassFinished(@NotNull Project project, boolean isInvokedExplicitly) {
    TO_CLASS_FINISHED.log(isInvokedExplicitly);
  }

  public static void triggerMoveMethodToPredefinedClassCancelled(@NotNull Project project, boolean isInvokedExplicitly) {
    TO_CLASS_CANCELLED.log(isInvokedExplicitly);
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
