/*
 * Declares the usage-statistics event group for the PHP extract-class dialog. Its single
 * dialog.closed event carries six fields: whether the dialog was invoked explicitly, whether the
 * refactoring was applied, the counts of all, preselected and selected members, and whether
 * accessors were to be generated.
 */
package com.jetbrains.php.refactoring.extractClass;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

public class PhpExtractClassDialogOptionsLogger extends CounterUsagesCollector {
  /**
   * The second argument is the group version, which the event log expects to be raised when the
   * group's events or fields change.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.extract.class.options", 3);
  /**
   * Fields and the event are package-private, so code in this package can log values against them.
   */
  static final EventField<Integer> NUMBER_OF_MEMBERS = EventFields.Int("number_of_members");
  static final EventField<Integer> NUMBER_OF_PRESELECTED_MEMBERS = EventFields.Int("number_of_preselected_members");
  static final EventField<Integer> NUMBER_OF_SELECTED_MEMBERS = EventFields.Int("number_of_selected_members");
  static final EventField<Boolean> GENERATE_ACCESSORS = EventFields.Boolean("generate_accessors");
  static final EventField<Boolean> REFACTORING_APPLIED = EventFields.Boolean("refactoring_applied");
  static final EventField<Boolean> INVOKED_EXPLICITLY = EventFields.Boolean("invoked_explicitly");

  /**
   * A vararg event lets a caller pass any subset of the registered fields as name-value pairs when
   * logging.
   */
  static final VarargEventId DIALOG_CLOSED =
    GROUP.registerVarargEvent("dialog.closed", INVOKED_EXPLICITLY, REFACTORING_APPLIED, NUMBER_OF_MEMBERS, NUMBER_OF_PRESELECTED_MEMBERS,
                             NUMBER_OF_SELECTED_MEMBERS, GENERATE_ACCESSORS);

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
