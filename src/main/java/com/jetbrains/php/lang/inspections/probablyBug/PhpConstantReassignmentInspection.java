/*
 * Warns when a constant declaration can be reached, backwards through its scope's control flow,
 * from an earlier declaration of the same constant. For each constant, the visitor finds the
 * declaration instruction that owns that exact element and walks its predecessors with a custom
 * processor. The walk stops at the first declaration whose name equals this one and marks the
 * problem. Conditions for which defined() analysis shows the constant can only be undefined halt
 * the walk there, so guarded redeclarations are not reported. The problem is placed on the name
 * identifier, with a fix that removes the statement.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstantDeclarationInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpSimpleFunctionDefinedDFAnalyzer;
import com.jetbrains.php.lang.inspections.quickfix.PhpRemoveStatementQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpConstantReassignmentInspection extends PhpInspection {

  /**
   * One shared fix instance removes the constant-assignment statement; Constant.INSTANCEOF and the
   * comma token are passed to it.
   */
  private static final LocalQuickFix[] FIXES = {
    new PhpRemoveStatementQuickFix("constant assignment", Constant.INSTANCEOF, PhpTokenTypes.opCOMMA)
  };

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpConstant(Constant constant) {
        PsiElement namePsiElement = constant.getNameIdentifier();
        // Without a name identifier there is nothing to highlight.
        if (namePsiElement == null) return;

        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(constant);
        if (scopeHolder == null) return;
        PhpInstruction[] instructions = scopeHolder.getControlFlow().getInstructions();
        // Matching is by identity, so only the instruction created for this very constant is
        // analysed.
        for (PhpInstruction instruction : instructions) {
          if (instruction instanceof PhpConstantDeclarationInstruction &&
              constant == ((PhpConstantDeclarationInstruction)instruction).getConstant()) {
            analyseConstant(instruction, namePsiElement, constant.getFQN());
          }
        }
      }

      private void analyseConstant(@NotNull PhpInstruction instruction, @NotNull PsiElement namePsiElement, String constantFqn) {
        // A Ref is used because the anonymous processor below must set the result.
        Ref<Boolean> res = new Ref<>(false);
        PhpInstructionProcessor processor = new PhpInstructionProcessor() {
          @Override
          public boolean processConditionInstruction(PhpConditionInstruction instruction) {
            // Runs reaching-definition analysis for defined() calls as of this condition.
            PhpSimpleFunctionDefinedDFAnalyzer analyzer = new PhpSimpleFunctionDefinedDFAnalyzer("defined");
            PhpReachingDefinitionsDFAnalyzer.Result result = analyzer.performDFA(instruction);

            Ref<Boolean> canBeDefined = new Ref<>(false);
            Ref<Boolean> canBeUndefined = new Ref<>(false);
            // The lookup uses the short name, so for "\Ns\FOO" it checks "FOO".
            result.apply(PhpLangUtil.toShortName(constantFqn), canBeDefined, canBeUndefined);
            // When the constant can be undefined here but never defined, this branch cannot follow
            // an earlier declaration, so processing stops instead of going past the condition.
            if (!canBeDefined.get() && canBeUndefined.get()) return false;

            return super.processConditionInstruction(instruction);
          }

          @Override
          public boolean processConstantDeclarationInstruction(PhpConstantDeclarationInstruction internal) {
            // The first declaration with an equal name is enough; the result is recorded and the
            // walk ends.
            if (PhpLangUtil.equalsConstantNames(constantFqn, internal.getConstant().getFQN())) {
              res.set(true);
              return false;
            }
            return true;
          }
        };

        // Walks backwards from this declaration, skipping its initial back edges.
        PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, processor);
        if (res.get()) {
          holder.registerProblem(namePsiElement, PhpBundle.message("inspection.message.constant.reassignment"), FIXES);
        }
      }
    };
  }
}
