/*
 * Routes plain condition instructions and switch or match case condition instructions to one
 * overridable hook. It turns a condition into data-flow state of type E, using the analyzer that a
 * subclass supplies. Case instructions are not analyzed as standalone expressions. Instead, their
 * switch subject and case value go to the analyzer's guard computation as a comparison, with the
 * analyzer's empty state when that yields nothing.
 */
package com.jetbrains.php.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.PhpMatchArmConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCaseConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpBaseCaseConditionInstructionImpl;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

public abstract class PhpSwitchCaseAwareInstructionProcessor<E> extends PhpInstructionProcessor {

  protected abstract PhpConditionDFAnalyzer<E> getAnalyzer();

  protected boolean processBaseConditionInstruction(PhpConditionInstruction instruction) {
    return processInstruction(instruction);
  }

  protected E performDFA(PhpConditionInstruction instruction) {
    return performDFA(instruction, getAnalyzer());
  }

  protected E performDFA(PhpConditionInstruction instruction, PhpConditionDFAnalyzer<E> analyzer) {
    // Match arms compare with ===, switch cases with ==. For example, a switch case yields an
    // opEQUAL guard between the switch argument and the case argument, tested against the
    // instruction's own result.
    if(instruction instanceof PhpBaseCaseConditionInstructionImpl) {
      // match arms always use identical comparison
      IElementType tokenType = instruction instanceof PhpMatchArmConditionInstruction ? PhpTokenTypes.opIDENTICAL : PhpTokenTypes.opEQUAL;
      E result = analyzer.tryComputeStateFromConditionalGuard(
        ((PhpBaseCaseConditionInstructionImpl) instruction).getSwitchArgument(),
        ((PhpBaseCaseConditionInstructionImpl) instruction).getCaseArgument(),
        tokenType,
        instruction.getResult()
      );
      return result != null ? result : analyzer.getEmpty();
    }
    return analyzer.performDFA(instruction);
  }

  /**
   * Works like the two-argument form, but the caller supplies the condition element and the branch
   * outcome. For a case instruction, the given condition takes the place of the case argument.
   */
  protected E performDFA(PhpInstruction instruction, PsiElement condition, boolean result, PhpConditionDFAnalyzer<E> analyzer) {
    if (instruction instanceof PhpBaseCaseConditionInstructionImpl) {
      // match arms always use identical comparison
      IElementType tokenType = instruction instanceof PhpMatchArmConditionInstruction ? PhpTokenTypes.opIDENTICAL : PhpTokenTypes.opEQUAL;
      E r = analyzer.tryComputeStateFromConditionalGuard(
        ((PhpBaseCaseConditionInstructionImpl)instruction).getSwitchArgument(),
        condition,
        tokenType, result);
      return r != null ? r : analyzer.getEmpty();
    }
    return analyzer.performDFA(condition, result);
  }

  @Override
  public boolean processConditionInstruction(PhpConditionInstruction instruction) {
    return processBaseConditionInstruction(instruction);
  }

  @Override
  public boolean processCaseConditionInstruction(PhpCaseConditionInstruction instruction) {
    // Case conditions reach the same hook as plain conditions, so a subclass overrides
    // processBaseConditionInstruction once to handle both.
    return processBaseConditionInstruction((PhpBaseCaseConditionInstructionImpl) instruction);
  }
}
