/*
 * Records PHP completion events in the IDE's feature-usage statistics log. Two events mark the
 * insertion of a fully qualified class name and of a namespace. A third event carries a type field
 * naming which kind of expected argument was inserted. Each public trigger method logs one event
 * for the given project, and the four argument wrappers pass a fixed string to one private method.
 */
package com.jetbrains.php.completion.statistics;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class PhpCompletionUsageCollector extends CounterUsagesCollector {
  /**
   * The group id is paired with version 3. By the statistics convention, the version is raised
   * whenever the group's events or fields change.
   */
  static final EventLogGroup GROUP = new EventLogGroup("php.completion", 3);

  static final EventId INSERT_FQCN = GROUP.registerEvent("insert.fqcn");
  static final EventId INSERT_NAMESPACE = GROUP.registerEvent("insert.namespace");
  /**
   * Only these four strings are accepted for the type field. Each one must match a literal passed
   * by the wrappers below.
   */
  static final EventField<String> EXPECTED_ARGUMENT_TYPE = EventFields
    .String("type", Arrays.asList("constant", "class.constant", "scalar", "function.call"));
  static final EventId1<String> INSERT_EXPECTED_NAMESPACE = GROUP.registerEvent("insert.expected.argument", EXPECTED_ARGUMENT_TYPE);


  public static void triggerInsertFqcn(@NotNull Project project) {
    INSERT_FQCN.log(project);
  }

  public static void triggerInsertNamespace(@NotNull Project project) {
    INSERT_NAMESPACE.log(project);
  }

  public static void triggerInsertConstantExpectedArgument(@NotNull Project project) {
    triggerInsertExpectedArgument(project, "constant");
  }

  public static void triggerInsertClassConstantExpectedArgument(@NotNull Project project) {
    triggerInsertExpectedArgument(project, "class.constant");
  }

  public static void triggerInsertScalarExpectedArgument(@NotNull Project project) {
    triggerInsertExpectedArgument(project, "scalar");
  }

  public static void triggerInsertFunctionCallExpectedArgument(@NotNull Project project) {
    triggerInsertExpectedArgument(project, "function.call");
  }

  /**
   * Kept private so that only the four allowed type values can reach the event.
   */
  private static void triggerInsertExpectedArgument(@NotNull Project project, @NotNull String type) {
    INSERT_EXPECTED_NAMESPACE.log(project, type);
  }

  @Override
  public EventLogGroup getGroup() {
    // The statistics framework reads this collector's registered events through the group returned
    // here.
    return GROUP;
  }
}
