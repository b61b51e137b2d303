/*
 * Reports named functions and methods whose control flow reaches a script halt but never a normal
 * exit point, and offers a quick fix that adds the \JetBrains\PhpStorm\NoReturn attribute.
 * Declarations that already carry that attribute or declare a never return type are skipped. For
 * the rest, the control flow graph is walked from its entry point with a processor that sets two
 * flags. A problem is registered on the name only when a halt was seen and no exit point was
 * reached.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpExitPointNoReturnProvider;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptScriptInstruction;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNoReturnAttributeCanBeAddedInspection extends PhpInspection {

  /**
   * One fix instance shared by every problem this inspection reports.
   */
  static final LocalQuickFix FIX = new PhpAddAttributeQuickFixBase("\\JetBrains\\PhpStorm\\NoReturn");

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunction(Function function) {
        PsiElement nameIdentifier = function.getNameIdentifier();
        // Without a name identifier there is nothing to anchor the highlight on, so the function
        // is skipped.
        if (nameIdentifier == null) return;
        if (function.getAttributes().stream().anyMatch((c) -> PhpLangUtil.equalsClassNames(c.getFQN(),
                                                                                           "\\JetBrains\\PhpStorm\\NoReturn")) ||
            function.getDeclaredType().equals(PhpType.NEVER)) {
          return;
        }
        // Ref holders let the anonymous processor below write results back, since locals captured
        // by an inner class must be effectively final.
        Ref<Boolean> exitPointReached = new Ref<>(false);
        Ref<Boolean> haltInstructionEncountered = new Ref<>(false);
        PhpControlFlowUtil.processSuccessors(function.getControlFlow().getEntryPoint(), false, new PhpInstructionProcessor() {
          @Override
          public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
            // A call recognised as a custom exit point counts as a halt, the same as an
            // interrupt-script instruction; returning false keeps the walk from going past it.
            if (PhpExitPointNoReturnProvider.isCustomExitPoint(instruction.getFunctionReference())) {
              haltInstructionEncountered.set(true);
              return false;
            }
            return super.processPhpCallInstruction(instruction);
          }

          @Override
          public boolean processInterruptScriptInstruction(PhpInterruptScriptInstruction instruction) {
            haltInstructionEncountered.set(true);
            return false;
          }

          @Override
          public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
            // Reaching the exit point means some path leaves the function normally, which rules
            // out the attribute.
            exitPointReached.set(true);
            return false;
          }
        });
        // Example: a body that is only exit(1) sets the halt flag with no exit point and is
        // reported, while if ($x) { die(); } return 1; reaches the exit point through the return
        // and is not.
        if (!exitPointReached.get() && haltInstructionEncountered.get()) {
          holder.registerProblem(nameIdentifier, PhpBundle.message("inspection.message." + "exitpoint.attribute.can.be.added"), FIX);
        }
      }

      @Override
      public void visitPhpMethod(Method method) {
        // Methods go through the same check as plain functions.
        visitPhpFunction(method);
      }
    };
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Attributes are PHP 8.0 syntax, so the inspection runs only at that language level and above.
    return PhpLanguageLevel.PHP800;
  }
}
