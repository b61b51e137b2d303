/*
 * Declares the counter-style usage event group for Composer actions. It has one actionInvoked
 * event that carries the action place and an Action value, and
 * ComposerActionStatistics.reportAction logs it.
 */
package com.jetbrains.php.composer.statistics;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EnumEventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.jetbrains.php.composer.statistics.ComposerActionStatistics.Action;

public class ComposerActionEventsCollector extends CounterUsagesCollector {
  static final EventLogGroup GROUP = new EventLogGroup("php.composer.events", 3);
  /**
   * Each constant is recorded by its getText string, not by its Java name; for example SELF_UPDATE
   * is sent as self-update.
   */
  static final EnumEventField<Action> ACTION = EventFields.Enum("action", Action.class, Action::getText);
  /**
   * The argument order for log is place first, then action, matching the order the fields are
   * registered in here.
   */
  static final EventId2<String, Action> ACTION_INVOKED = GROUP.registerEvent("actionInvoked", EventFields.ActionPlace, ACTION);

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
