package com.jetbrains.php.actions.statistics;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EnumEventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.StringEventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.phpunit.codeGeneration.PhpNewTestDialog;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Usage statistics of the actions that create PHP classes: for a new test, the action, the kind of test and what it was asked for.
 */
public final class PhpNewClassUsageLogger extends CounterUsagesCollector {
  /**
   * The group id and version identify these events together. Changing the event scheme goes with
   * raising the version.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.new.class", 1);

  /**
   * What the test was created for: nothing in particular, a class, or a member of a class. The lower-case constant names are
   * the logged values.
   */
  enum Target { NONE, CLASS, MEMBER }

  /**
   * Logged values must pass the custom rules with these ids.
   */
  private static final StringEventField ACTION = EventFields.StringValidatedByCustomRule("action", "class_name");
  private static final StringEventField TEST_KIND = EventFields.StringValidatedByCustomRule("test_kind", "php_test_create_info");
  private static final EnumEventField<Target> TARGET = EventFields.Enum("target", Target.class);
  /**
   * A single event carries all three fields.
   */
  private static final VarargEventId NEW_TEST = GROUP.registerVarargEvent("new.test", ACTION, TEST_KIND, TARGET);

  public static void logNewTest(@NotNull Project project,
                                @NotNull AnAction action,
                                @NotNull PhpNewTestDialog dialog,
                                @Nullable PhpNamedElement targetElement) {
    PhpTestCreateInfo testCreateInfo = dialog.getSelectedTestCreateInfo();
    // Any named element that is not a PhpClass counts as a member.
    Target target = targetElement == null ? Target.NONE : targetElement instanceof PhpClass ? Target.CLASS : Target.MEMBER;
    // The action is logged by class name, so renaming an action class changes the recorded value.
    // With no test kind selected, an empty string is logged.
    NEW_TEST.log(project,
                 ACTION.with(action.getClass().getName()),
                 TEST_KIND.with(testCreateInfo != null ? testCreateInfo.getName() : ""),
                 TARGET.with(target));
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
