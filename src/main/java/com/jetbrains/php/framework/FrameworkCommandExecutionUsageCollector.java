/*
 * Records a usage-statistics counter event each time a framework command-line tool command is
 * executed. logInvocation turns the command into a ToolType by reading the id of its framework
 * description, then logs that value to the command.executed event. That event belongs to the group
 * that getGroup hands to the statistics system. The enum constants are logged by name, so renaming
 * one changes the recorded data.
 */
package com.jetbrains.php.framework;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EnumEventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameworkCommandExecutionUsageCollector extends CounterUsagesCollector {

  /**
   * The second argument is the version number of this event group.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.command.line.tools.events", 2);

  enum ToolType {
    unconfigured, custom, zend1, zend2, symfony, composer, symfonyBasedTool, drush, wordPress, unknown
  }

  /**
   * The logged value is the constant's name, so the spelling of each ToolType constant is part of
   * the data.
   */
  static final EnumEventField<ToolType> TOOL_TYPE = EventFields.Enum("toolType", ToolType.class);
  static final EventId1<ToolType> COMMAND_EXECUTED = GROUP.registerEvent("command.executed", TOOL_TYPE);

  public static void logInvocation(@NotNull Project project, @Nullable FrameworkCommand frameworkCommand) {
    COMMAND_EXECUTED.log(project, getToolType(frameworkCommand));
  }

  /**
   * A null command means no tool is configured, and a description without an id counts as a custom
   * tool. Each known id maps to one constant, so "org.getcomposer" gives composer. Any other id
   * falls through to unknown.
   */
  private static @NotNull ToolType getToolType(@Nullable FrameworkCommand frameworkCommand) {
    if (frameworkCommand == null) return ToolType.unconfigured;
    FrameworkDescription frameworkDescription = frameworkCommand.getFrameworkDescription();
    String frameworkId = frameworkDescription.getFrameworkId();
    if (frameworkId == null) return ToolType.custom;
    if ("com.zend.framework".equals(frameworkId)) {
      return ToolType.zend1;
    }
    if ("com.zend.framework2".equals(frameworkId)) {
      return ToolType.zend2;
    }
    if ("com.symfony".equals(frameworkId)) {
      return ToolType.symfony;
    }
    if ("org.getcomposer".equals(frameworkId)) {
      return ToolType.composer;
    }
    if ("com.symfony.component".equals(frameworkId)) {
      return ToolType.symfonyBasedTool;
    }
    if ("ws.drush".equals(frameworkId)) {
      return ToolType.drush;
    }
    if ("org.wp-cli".equals(frameworkId)) {
      return ToolType.wordPress;
    }
    return ToolType.unknown;
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
