package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Counts which options the extract method dialog was closed with, and from where it was opened.
 */
public class PhpExtractMethodDialogOptionsLogger extends CounterUsagesCollector {
  /**
   * Where the extraction was started.
   */
  public enum Context {REFACTORING, PHP_ARCHITECTURE, DUPLICATE_FUNCTION_INSPECTION}

  private static final EventLogGroup GROUP = new EventLogGroup("php.extract.method.dialog", 1);
  /**
   * The allowed values must match the Context constant names, since logDialogClosed sends
   * context.name(). A new constant has to be added here as well.
   */
  private static final PrimitiveEventField<String> CONTEXT =
    EventFields.String("context", List.of("REFACTORING", "PHP_ARCHITECTURE", "DUPLICATE_FUNCTION_INSPECTION"));
  private static final PrimitiveEventField<Boolean> APPLIED = EventFields.Boolean("refactoring_applied");
  private static final PrimitiveEventField<Boolean> BY_REFERENCE = EventFields.Boolean("output_by_reference");
  private static final PrimitiveEventField<Boolean> PHPDOC = EventFields.Boolean("generate_phpdoc");
  private static final PrimitiveEventField<Boolean> DUPLICATES = EventFields.Boolean("process_duplicates");
  private static final VarargEventId CLOSED = GROUP.registerVarargEvent("dialog.closed", CONTEXT, APPLIED, BY_REFERENCE, PHPDOC, DUPLICATES);

  public static void logDialogClosed(@NotNull Project project, @NotNull Context context, boolean applied, boolean byReference,
                                     boolean phpDoc, boolean duplicates) {
    // One event per closing, carrying the context and every logged option together.
    CLOSED.log(project, CONTEXT.with(context.name()), APPLIED.with(applied), BY_REFERENCE.with(byReference), PHPDOC.with(phpDoc),
               DUPLICATES.with(duplicates));
  }

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
