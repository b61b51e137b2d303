/*
 * Tracks array emptiness for one variable as the data flow walk visits instructions. It supplies
 * the emptiness condition analyzer for that variable's name. A writing access to the variable
 * itself resets its state to UNKNOWN; other accesses are left to the shared base behaviour.
 */
package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayEmptinessDfaBasedAnalyzerProcessor
  extends PhpArrayEmptinessDfaBasedAnalyzerProcessorBase<PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState>> {

  /**
   * Both arguments may be null and are passed unchanged to the base processor.
   */
  PhpArrayEmptinessDfaBasedAnalyzerProcessor(@Nullable CharSequence variableName, @Nullable Variable variable) {
    super(variableName, variable);
  }

  @NotNull
  @Override
  public PhpConditionDFAnalyzer<PhpVariableDfaState<PhpArrayEmptinessState>> createAnalyzer() {
    // The analyzer is built with the same name, so conditions are judged against the variable this
    // processor tracks.
    return new PhpArrayEmptinessConditionDfaAnalyzer(myVariableName);
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    if (sameVariableName(instruction.getVariableName())) {
      // A modifying access voids every earlier emptiness fact. The state becomes UNKNOWN, the
      // instruction is recorded with it, and false is returned without delegating to the base
      // class.
      if (PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess(), true)) {
        //then we have changes in $a variable and all current conditions became invalid
        setState(new PhpVariableDfaStateWithInstruction<>(instruction.getVariableName(), getUnknown(), instruction));
        return false;
      }
    }
    return super.processAccessVariableInstruction(instruction);
  }

  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    // Matching is by variable name only, through sameVariableName.
    return element instanceof Variable && sameVariableName(((Variable)element).getName());
  }
}
