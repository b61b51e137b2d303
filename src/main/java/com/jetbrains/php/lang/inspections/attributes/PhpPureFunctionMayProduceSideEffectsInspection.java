/*
 * Checks functions and methods already marked \JetBrains\PhpStorm\Pure against the purity analysis
 * and flags each such attribute when the two disagree. The expected purity is global if any of the
 * attributes uses global scope and local otherwise; a match ends the check. Before reporting, the
 * control flow is walked for calls that resolve to nothing, and finding one suppresses the report.
 * Each reported attribute gets a quick fix that removes it, deleting the whole attribute list when
 * that attribute is the list's only entry.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTriviallyPureFunctionsIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPureFunctionMayProduceSideEffectsInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunction(Function function) {
        Collection<@NotNull PhpAttribute> pureAttributes = function.getAttributes("\\JetBrains\\PhpStorm\\Pure");
        // Functions without a Pure attribute are left alone.
        if (pureAttributes.isEmpty()) return;

        // One global-scope attribute among several is enough to make PURE_GLOBAL the expected
        // value.
        PhpTriviallyPureFunctionsIndex.PurityType targetPurityType = ContainerUtil.exists(pureAttributes, PhpSideEffectDetector::isUsingGlobalScope)
                                                                     ? PhpTriviallyPureFunctionsIndex.PurityType.PURE_GLOBAL
                                                                     : PhpTriviallyPureFunctionsIndex.PurityType.PURE_LOCAL;
        PhpTriviallyPureFunctionsIndex.PurityType actualPurityType =
          PhpTriviallyPureFunctionsIndex.getPurityType(function, new Ref<>(false), new Ref<>(false), true);
        // Any mismatch goes on toward a report, not only NOT_PURE; for example, expecting
        // PURE_LOCAL while the analysis returns PURE_GLOBAL is also flagged.
        if (actualPurityType == targetPurityType) return;

        // A call with no resolved target ends the check before anything is reported.
        if (hasUnresolvedCall(function)) return;

        registerErrorsOnAttributes(function, pureAttributes);
      }

      private void registerErrorsOnAttributes(Function function, Collection<@NotNull PhpAttribute> pureAttributes) {
        // The message differs for methods and plain functions; it is computed once and reused for
        // every attribute.
        String template = function instanceof Method ? PhpBundle.message("inspection.message." + "method.may.produce.side.effects") :
                          PhpBundle.message("inspection.message." + "function.may.produce.side.effects");
        for (PhpAttribute attribute : pureAttributes) {
          ClassReference reference = attribute.getClassReference();
          // Problems are anchored on the attribute's class reference; an attribute without one
          // gets no problem.
          if (reference != null) {
            holder.registerProblem(reference, template, PhpRemovePureAttributeQuickFix.INSTANCE);
          }
        }
      }

      private boolean hasUnresolvedCall(Function function) {
        Ref<Boolean> hasUnresolvedCall = new Ref<>(false);
        // Walks the control flow from the entry point and stops at the first call whose reference
        // resolves to no target.
        PhpControlFlowUtil.processSuccessors(function.getControlFlow().getEntryPoint(), false, new PhpInstructionProcessor() {
          @Override
          public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
            // An empty result from multiResolve(false) means no candidate declaration was found
            // for the call.
            if (instruction.getFunctionReference().multiResolve(false).length == 0) {
              hasUnresolvedCall.set(true);
              return false;
            }
            return super.processPhpCallInstruction(instruction);
          }
        });
        return hasUnresolvedCall.get();
      }

      @Override
      public void visitPhpMethod(Method method) {
        visitPhpFunction(method);
      }
    };
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  private static class PhpRemovePureAttributeQuickFix implements LocalQuickFix {

    /**
     * A single shared instance, since the fix has no fields.
     */
    static final LocalQuickFix INSTANCE = new PhpRemovePureAttributeQuickFix();

    @IntentionFamilyName
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.pure");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor starts at the attribute's class reference, so the enclosing PhpAttribute is
      // found by searching upward; a missing or invalidated element ends the fix.
      PsiElement element = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, PhpAttribute.class::isInstance);
      if (element == null || !element.isValid()) return;

      PhpAttributesList list = (PhpAttributesList)PhpPsiUtil.getParentByCondition(element, PhpAttributesList.class::isInstance);
      // With a single attribute the whole list is deleted, so #[Pure] disappears entirely instead
      // of leaving an empty #[] behind.
      if (list != null && list.getAttributes().size() == 1) {
        list.delete();
      }
      else {
        // With several attributes only this one is removed, passing the comma token type for the
        // separator between attributes.
        PhpCodeEditUtil.removeStatementWithDelivery(element, PhpTokenTypes.opCOMMA);
      }
    }
  }
}
