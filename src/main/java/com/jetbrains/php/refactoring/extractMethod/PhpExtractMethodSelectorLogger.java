package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Counts how the chooser of code to extract is used: shown, and which element was picked.
 */
public class PhpExtractMethodSelectorLogger extends CounterUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("php.extract.method.selector", 1);
  /**
   * The position and statement flag come as given by the caller of ElementSelected.log.
   */
  private static final PrimitiveEventField<Integer> POSITION = EventFields.Int("position");
  private static final PrimitiveEventField<Boolean> IS_STATEMENT = EventFields.Boolean("is_statement");
  /**
   * The "shown" event carries no fields.
   */
  private static final VarargEventId SHOWN = GROUP.registerVarargEvent("selector.shown");
  private static final VarargEventId SELECTED = GROUP.registerVarargEvent("element.selected", POSITION, IS_STATEMENT);

  /**
   * Shared instances; they hold no state.
   */
  public static final SelectorShown SELECTOR_SHOWN = new SelectorShown();
  public static final ElementSelected ELEMENT_SELECTED = new ElementSelected();

  public static final class SelectorShown {
    public void log(@NotNull Project project) {
      SHOWN.log(project);
    }
  }

  public static final class ElementSelected {
    public void log(@NotNull Project project, int position, boolean isStatement) {
      SELECTED.log(project, POSITION.with(position), IS_STATEMENT.with(isStatement));
    }
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
