/*
 * Defines the usage-statistics group for the extract-function quick fix and the events it reports:
 * a cancelled candidate search, a shown candidate popup, a search that found nothing, and a closed
 * extraction dialog with metrics of the chosen fragment. Callers record a start time with
 * System.nanoTime() and pass it to durationInMillis to fill the duration fields.
 */
package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

import java.util.concurrent.TimeUnit;

public class PhpExtractFunctionFixLogger extends CounterUsagesCollector {
  /**
   * The group id and version are registered with the statistics event log; events below are tied
   * to this group through registerEvent.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.architecture.extract.function", 3);

  static final EventField<Integer> NUMBER_OF_CANDIDATES = EventFields.Int("number_of_candidates");
  static final EventField<Integer> CHOSEN_CANDIDATE_NUMBER = EventFields.Int("chosen_candidate_number");
  static final EventField<Integer> LINES_OF_CODE = EventFields.Int("lines_of_code");
  static final EventField<Integer> CYCLOMATIC_COMPLEXITY = EventFields.Int("cyclomatic_complexity");
  static final EventField<Integer> MAX_NESTING_DEPTH = EventFields.Int("max_nesting_depth");
  static final EventField<Integer> OUTPUT_VARIABLES = EventFields.Int("output_variables");
  static final EventField<Boolean> REFACTORING_APPLIED = EventFields.Boolean("refactoring_applied");

  /**
   * Each event pairs a fixed list of fields with values in the same order as the type parameters,
   * here an Integer line count then a Long duration.
   */
  static final EventId2<Integer, Long> SEARCH_CANCELLED = GROUP.registerEvent("search.cancelled",
                                                                              LINES_OF_CODE, EventFields.DurationMs);

  static final EventId2<Integer, Long> POPUP_SHOWN = GROUP.registerEvent("popup.shown",
                                                                         NUMBER_OF_CANDIDATES, EventFields.DurationMs);

  static final EventId1<Long> UNABLE_TO_FIND_CANDIDATES = GROUP.registerEvent("unable.to.find.candidates",
                                                                              EventFields.DurationMs);

  /**
   * A vararg event accepts any subset of these fields, so a caller may log only the pairs it has;
   * the handler's dialog close logs all seven.
   */
  static final VarargEventId DIALOG_CLOSED = GROUP.registerVarargEvent("dialog.closed",
                                                                       NUMBER_OF_CANDIDATES, CHOSEN_CANDIDATE_NUMBER, LINES_OF_CODE,
                                                                       OUTPUT_VARIABLES,
                                                                       CYCLOMATIC_COMPLEXITY, MAX_NESTING_DEPTH,
                                                                       REFACTORING_APPLIED);

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  /**
   * Expects a value taken earlier from System.nanoTime(); the difference is truncated to whole
   * milliseconds, so 2,500,000 ns elapsed gives 2.
   */
  static long durationInMillis(long startTimeInNanos) {
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeInNanos);
  }
}
