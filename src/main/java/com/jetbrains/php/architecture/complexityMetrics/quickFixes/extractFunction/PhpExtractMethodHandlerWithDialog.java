/*
 * Runs the standard PHP extract-method refactoring for a candidate chosen from a filtered list
 * and, once the dialog's settings are obtained, logs a dialog-closed statistics event. The event
 * records how many candidates were offered, the chosen one's index, its output variable count,
 * line count, cyclomatic complexity and maximum nesting depth, and whether settings were returned.
 * The metrics come from wrapping the fragment's generated code in a throwaway function so the
 * complex-function inspection can measure it.
 */
package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction;

import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.PhpComplexFunctionInspection;
import com.jetbrains.php.architecture.complexityMetrics.ui.PhpExtractMethodCandidateWithUsageAdapter;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodDialogOptionsLogger;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodSettings;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractMethodHandlerWithDialog extends PhpExtractMethodHandler {

  @NotNull
  private final Project myProject;
  @NotNull
  private final List<PhpExtractMethodCandidateWithUsageAdapter> myFilteredFragments;
  @NotNull
  private final PhpExtractMethodCandidateWithUsageAdapter myBlockCodeFragment;

  public PhpExtractMethodHandlerWithDialog(@NotNull Project project,
                                           @NotNull List<PhpExtractMethodCandidateWithUsageAdapter> filteredFragments,
                                           @NotNull PhpExtractMethodCandidateWithUsageAdapter selectedBlockFragment) {
    // The context passed up tags the superclass's dialog option logging as coming from this
    // architecture quick fix rather than the plain refactoring.
    super(PhpExtractMethodDialogOptionsLogger.Context.PHP_ARCHITECTURE);
    myProject = project;
    myFilteredFragments = filteredFragments;
    myBlockCodeFragment = selectedBlockFragment;
  }

  @Nullable
  @Override
  protected PhpExtractMethodSettings getSettings(@NotNull PhpExtractMethodCodeFragment fragment,
                                                 @NotNull Set<PhpPsiElement> inputVariables,
                                                 @NotNull Set<PhpPsiElement> outputVariables) {

    // The superclass produces the extraction settings; a null result is logged below as the
    // refactoring not being applied.
    PhpExtractMethodSettings settings = super.getSettings(fragment, inputVariables, outputVariables);

    // The fragment's code is placed inside a dummy function named f so function-level metrics from
    // the inspection can be computed on it alone.
    Function functionFromBlockFragment =
      PhpPsiElementFactory.createFunction(myProject, "function f() {" + fragment.generateCodeText() + "}");
    PhpExtractFunctionFixLogger.DIALOG_CLOSED.log(myProject,
                                                  new EventPair[]{
                                                    PhpExtractFunctionFixLogger.NUMBER_OF_CANDIDATES.with(myFilteredFragments.size()),
                                                    PhpExtractFunctionFixLogger.LINES_OF_CODE.with(
                                                      PhpComplexFunctionInspection.getNumberOfLines(functionFromBlockFragment)),
                                                    PhpExtractFunctionFixLogger.OUTPUT_VARIABLES
                                                      .with(getOutputVariables(myBlockCodeFragment.getCandidate()).size()),
                                                    PhpExtractFunctionFixLogger.CYCLOMATIC_COMPLEXITY
                                                      .with(PhpComplexFunctionInspection.getCyclomaticComplexity(functionFromBlockFragment)),
                                                    PhpExtractFunctionFixLogger.MAX_NESTING_DEPTH
                                                      .with(PhpComplexFunctionInspection.getMaxNestingDepth(functionFromBlockFragment)),
                                                    PhpExtractFunctionFixLogger.CHOSEN_CANDIDATE_NUMBER
                                                      .with(myFilteredFragments.indexOf(myBlockCodeFragment)),
                                                    PhpExtractFunctionFixLogger.REFACTORING_APPLIED.with(settings != null)});
    // Settings are returned unchanged, so logging does not alter the refactoring flow.
    return settings;
  }
}
