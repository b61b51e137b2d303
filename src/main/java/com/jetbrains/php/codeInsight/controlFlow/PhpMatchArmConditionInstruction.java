/*
 * Case-condition instruction for one arm of a match expression, carrying the arm condition, the
 * matched subject and whether this is the true or false outcome.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpBaseCaseConditionInstructionImpl;

import org.jetbrains.annotations.NotNull;

public class PhpMatchArmConditionInstruction extends PhpBaseCaseConditionInstructionImpl {

  PhpMatchArmConditionInstruction(PsiElement caseArgument, PsiElement switchArgument, boolean result) {
    super(caseArgument, switchArgument, result);
  }

  @NotNull
  @Override
  protected String getName() {
    return "MATCH ARM CASE";
  }
}
