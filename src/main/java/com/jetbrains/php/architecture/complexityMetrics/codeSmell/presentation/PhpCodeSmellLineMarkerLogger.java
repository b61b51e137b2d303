/*
 * Records usage counts for the code-smell gutter fixes. The group declares three event ids, and
 * CodeSmellLineMarkerProvider logs one of them just before it runs the matching fix.
 */
package com.jetbrains.php.architecture.complexityMetrics.codeSmell.presentation;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

public class PhpCodeSmellLineMarkerLogger extends CounterUsagesCollector {

  /**
   * Group id with version 1, and every event registered below belongs to this group.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.architecture.code.smell.line.marker", 1);

  static final EventId EXTRACT_METHOD_FIX_STARTED = GROUP.registerEvent("extract_method_fix_started");
  static final EventId MOVE_METHOD_FIX_STARTED = GROUP.registerEvent("move_method_fix_started");
  static final EventId EXTRACT_CLASS_FIX_STARTED = GROUP.registerEvent("extract_class_fix_started");

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
