/*
 * Re-runs the cast analysis from an earlier point in the flow for one cast argument, identified by
 * a PhpTypeCastArgumentInfo rather than by a PSI anchor. The processor names its tracked variable
 * by the info's argument name and adds the info's state-dependency checkers to the inherited ones.
 * Through createProcessor it clones itself for narrower text ranges, keeping the same info and
 * current state.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.cast;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State processor for a type cast expression, matched by its argument info
 *
 * @see PhpDfaBasedTypeCastAnalyzerProcessor.PhpTypeCastDfaBaseStateConditionDFAnalyzer
 */
public class PhpPreviousTypeCastDfaAnalyzerProcessor extends PhpPreviousDfaAnalyzerProcessor {

  final protected PhpStateArgumentInfo.PhpTypeCastArgumentInfo myInfo;

  public PhpPreviousTypeCastDfaAnalyzerProcessor(@NotNull final Project project,
                                                 final String argumentName,
                                                 boolean stopOnNegations,
                                                 TextRange outerTextRange,
                                                 final PhpStateArgumentInfo.PhpTypeCastArgumentInfo info,
                                                 final PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                 boolean global) {
    // The info's argument name becomes the tracked variable name, and the separate argumentName is
    // passed after it. No PSI element is supplied to the superclass.
    super(project, info.getArgumentName(), argumentName, stopOnNegations, outerTextRange, null, currentState, global);
    myInfo = info;
    // This runs after super so the inherited checker set already exists; the union keeps both
    // sets.
    myStateDependenciesCheckers = ContainerUtil.union(myStateDependenciesCheckers, info.getStateDependenciesCheckers(myGlobal));
  }

  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    if (element instanceof UnaryExpression) {
      PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(element, myGlobal);
      // This follows the same rule as PhpDfaBasedTypeCastAnalyzerProcessor.sameElements, but
      // compares against the stored info. An element whose info is null never matches.
      return info != null && info.getArgumentName().equals(myInfo.getArgumentName());
    }
    return false;
  }

  @Override
  protected PhpPreviousDfaAnalyzerProcessor createProcessor(TextRange outerRange) {
    return new PhpPreviousTypeCastDfaAnalyzerProcessor(myProject, myArgumentName, myStopOnNegations,
                                                       outerRange, myInfo, myCurrentState, myGlobal);
  }

  @Override
  protected @NotNull PhpPreviousDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
    // The cast throws ClassCastException for any non-null anchor that is not a UnaryExpression.
    // Reverse binary expression is always false here.
    return new PhpDfaBasedTypeCastAnalyzerProcessor.PhpTypeCastDfaBaseStateConditionDFAnalyzer((UnaryExpression)myAnchor, stopOnNegations, false, myGlobal);
  }
}
