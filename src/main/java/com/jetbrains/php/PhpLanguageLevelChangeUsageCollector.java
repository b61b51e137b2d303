/*
 * Reports two counter events to the IDE usage statistics log: a project's PHP language level being
 * changed automatically, and such a change being reverted. The group, the four string fields and
 * both events are static, registered once when the class loads. Each trigger method turns its two
 * levels into version strings and logs them against the project. The statistics platform reaches
 * the events through getGroup.
 */
package com.jetbrains.php;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.PhpLanguageLevel;

public class PhpLanguageLevelChangeUsageCollector extends CounterUsagesCollector {
  /**
   * Every event below is registered on this one group, and getGroup hands the same instance back
   * to the platform.
   */
  static final EventLogGroup GROUP = new EventLogGroup("php.code.analysis", 3);

  /**
   * Each field value is checked against the "version" rule, so only level version strings are
   * expected here.
   */
  static final EventField<String> OLD_LEVEL = EventFields.StringValidatedByRegexp("old_level", "version");
  static final EventField<String> NEW_LEVEL = EventFields.StringValidatedByRegexp("new_level", "version");
  /**
   * Carries the level before and after the automatic change, in that order.
   */
  static final EventId2<String, String> LEVEL_CHANGED = GROUP.registerEvent("level_automatically_changed", OLD_LEVEL, NEW_LEVEL);
  static final EventField<String> REVERT_FROM_LEVEL = EventFields.StringValidatedByRegexp("revert_from_level", "version");
  static final EventField<String> REVERT_TO_LEVEL = EventFields.StringValidatedByRegexp("revert_to_level", "version");
  /**
   * Has its own pair of fields rather than reusing the old/new ones, so the reverted event records
   * its levels under distinct keys.
   */
  static final EventId2<String, String> LEVEL_REVERTED = GROUP.registerEvent("level_automatic_change_reverted",
                                                                             REVERT_FROM_LEVEL, REVERT_TO_LEVEL);

  /**
   * The order of arguments is kept: oldLevel goes into old_level and newLevel into new_level.
   */
  public static void triggerLanguageLevelChanged(Project project, PhpLanguageLevel oldLevel, PhpLanguageLevel newLevel) {
    LEVEL_CHANGED.log(project, oldLevel.getVersionString(), newLevel.getVersionString());
  }

  public static void triggerLanguageLevelChangeReverted(Project project, PhpLanguageLevel revertFromLevel, PhpLanguageLevel revertToLevel) {
    LEVEL_REVERTED.log(project, revertFromLevel.getVersionString(), revertToLevel.getVersionString());
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
