/*
 * Base for inspections that report a plain assignment to an element when its value is overwritten
 * by another plain assignment before anything in between may depend on it. Subclasses choose the
 * PSI element class, the matching access-instruction class, the `getValue` step and the message.
 * For each scope holder, a first pass over its control flow collects names written more than once.
 * A second pass visits each plain write of such a name and runs `PhpElementOverwriteProcessor`
 * over the following instructions. The processor either finds the next plain write of that name or
 * gives up as ambiguous. The earlier write is highlighted, with a navigation fix to the rewriting
 * write in on-the-fly mode.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpNavigateToElementQuickFix;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This inspection checks that element (constant or variable) value overwritten
 * immediately without using any instructions between
 * <p>Example:</p>
 * <pre>
 * const E = 42;
 * const E = 21;
 *
 * $var = 42;
 * $var = 21;
 * </pre>
 * <p>This class is to be used for element types which has corresponding {@link PhpAccessInstruction} implementation.</p>
 */
public abstract class PhpElementImmediatelyRewrittenInspectionBase<E extends PhpPsiElement, I extends PhpAccessInstruction>
  extends PhpInspection {

  protected abstract Class<E> getElementClass();

  protected abstract Class<I> getInstructionClass();

  /**
   * The result is followed repeatedly while it is still of the element class, so each level of a
   * nested element is checked. It is also cast to `Variable` for the exclusions in the visitor.
   */
  protected abstract PsiElement getValue(E e);

  @Nls
  @NotNull
  protected abstract String getMessage();

  /**
   * True if any checker flags the instruction. With no checkers this is always false, so nothing
   * counts as invalidating.
   */
  protected boolean instructionMayInvalidateDependency(Collection<Function<PhpInstruction, Boolean>> checkers,
                                                       PhpInstruction instruction) {
    return ContainerUtil.exists(checkers, checker -> checker.apply(instruction));
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpElement(PhpPsiElement element) {
        if (element instanceof PhpScopeHolder) {
          final PhpControlFlow flow = ((PhpScopeHolder)element).getControlFlow();
          // Candidates are computed once per flow before the reporting pass, so the costlier
          // successor walk runs only for names written at least twice.
          final Collection<String> candidates = collectElementCandidates(flow);

          PhpControlFlowUtil.processFlow(flow, new PhpInstructionProcessor() {
            @Override
            public boolean processInstruction(PhpInstruction instruction) {
              if (getInstructionClass().isInstance(instruction)) {
                PsiElement expression = instruction.getAnchor();

                if (getElementClass().isInstance(expression) && isPlainWriteAccess(expression)) {
                  // skip superglobals, static variables and variables accessed by reference
                  Variable variable = ObjectUtils.tryCast(getValue(getElementClass().cast(expression)), Variable.class);

                  // A write is skipped for superglobals, and for variables any of whose local
                  // resolutions sits in a `static` statement or is accessed by reference. A
                  // reference access is a by-reference parameter or a reference read or write.
                  if (variable != null &&
                      (PhpLangUtil.isSuperGlobal(variable.getName()) ||
                       ContainerUtil.exists(variable.resolveLocal(), v -> PsiTreeUtil.getParentOfType(v, PhpStaticStatement.class) != null ||
                                                                           isRefAccess(v)))) {
                    return true;
                  }

                  // Checks each level reached through `getValue`. The first level reported ends
                  // the work for this instruction, so one write yields at most one problem.
                  while (getElementClass().isInstance(expression)) {
                    if (doCheck(getElementClass().cast(expression), candidates)) {
                      return true;
                    }

                    expression = getValue(getElementClass().cast(expression));
                  }
                }

                // Matching instructions return true directly without the default handling, and the
                // flow walk continues.
                return true;
              }

              return super.processInstruction(instruction);
            }

            private boolean doCheck(E expression, final Collection<String> candidates) {
              I instruction = PhpControlFlowUtil.getAccessInstruction(expression, getInstructionClass());
              final PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(expression, true);

              // A name seen only once in the whole flow cannot be overwritten, so `$a = 1; $b =
              // 2;` is never analysed further. A null info goes on but yields no value below.
              if (info != null && !candidates.contains(info.getArgumentName())) {
                // the element is never written more than once
                return false;
              }

              PsiElement value = getImmediatelyRewrittenValue(instruction, info);
              if (value != null) {
                registerProblem(holder, isOnTheFly, expression, value);
                return true;
              }

              return false;
            }
          });
        }
      }
    };
  }

  protected void registerProblem(@NotNull ProblemsHolder holder, boolean isOnTheFly, PsiElement expressionToHighlight, PsiElement rewrittenValue) {
    // The navigation fix is only offered on the fly; batch runs register the problem without
    // fixes.
    LocalQuickFix[] fixes = isOnTheFly ? new LocalQuickFix[]{new PhpNavigateToElementQuickFix(rewrittenValue,
                                                                                              PhpBundle.message("intention.family.name.navigate" +
                                                                                                                ".to.rewrite.expression"))}
                                       : LocalQuickFix.EMPTY_ARRAY;

    holder.registerProblem(expressionToHighlight, getMessage(), fixes);
  }

  /**
   * Collects names of arguments that are plainly written more than once in the same flow.
   *
   * @param flow flow to analyze
   * @return candidate argument names
   */
  private Collection<String> collectElementCandidates(PhpControlFlow flow) {
    final Collection<String> checked = new HashSet<String>();
    final Collection<String> candidates = new HashSet<String>();

    // The pass is not path-sensitive: writes on different branches count too. For `$x = 1; $y = 2;
    // $x = 3;`, `checked` ends as {x, y} and `candidates` as {x}, because the second `add` of x
    // returns false.
    PhpControlFlowUtil.processFlow(flow, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        if (!getInstructionClass().isInstance(instruction)) {
          return true;
        }

        PsiElement element = instruction.getAnchor();

        if (getElementClass().isInstance(element) && isPlainWriteAccess(element)) {
          while (getElementClass().isInstance(element)) {
            PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(element, true);

            if (info != null && !checked.add(info.getArgumentName())) {
              candidates.add(info.getArgumentName());
            }

            element = getValue(getElementClass().cast(element));
          }
        }

        return super.processInstruction(instruction);
      }
    });

    return candidates;
  }

  @Nullable
  protected PsiElement getImmediatelyRewrittenValue(PhpInstruction instruction, PhpStateArgumentInfo info) {
    if (info != null && instruction != null) {
      PhpElementOverwriteProcessor<E, I> processor = new PhpElementOverwriteProcessor<>(this, info, instruction);
      PhpControlFlowUtil.processSuccessors(instruction, false, processor);

      return processor.getImmediatelyRewrittenValue();
    }

    return null;
  }

  private static boolean isRefAccess(PhpPsiElement v) {
    // A by-reference parameter counts as reference access without looking at its instruction.
    // Otherwise the access instruction must be a reference read or write.
    if (v instanceof Parameter && ((Parameter)v).isPassByRef()) {
      return true;
    }

    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(v, PhpAccessVariableInstruction.class);
    return instruction != null && (instruction.getAccess().isWriteRef() || instruction.getAccess().isReadRef());
  }

  public static boolean isPlainWriteAccess(PsiElement expression) {
    // Compound assignments such as `$a .= 'x'` are `SelfAssignmentExpression`s that read the old
    // value, so they are excluded.
    return expression.getParent() instanceof AssignmentExpression &&
           !(expression.getParent() instanceof SelfAssignmentExpression) &&
           expression instanceof RWAccess && ((RWAccess)expression).isWriteAccess();
  }

  @Nullable
  private static String getArgumentName(PsiElement anchor) {
    PhpStateArgumentInfo currentInfo = PhpStateArgumentInfo.tryCreateInfo(anchor, true);
    return currentInfo != null ? currentInfo.getArgumentName() : null;
  }

  /**
   * Walks the successors of one write. It records the first plain write of the same argument name
   * in `myRewritten` and sets `myAmbiguous` on anything that may observe or escape the value. Both
   * fields persist for the whole walk, so ambiguity found on any path voids a rewrite found on
   * another.
   */
  public static class PhpElementOverwriteProcessor<E extends PhpPsiElement, I extends PhpAccessInstruction> extends PhpInstructionProcessor {
    @NotNull
    private final String myArgumentName;
    private final PhpElementImmediatelyRewrittenInspectionBase<E, I> myBase;
    private boolean myAmbiguous;
    private final Collection<Function<PhpInstruction, Boolean>> myCheckers;
    private final PhpInstruction myOriginalInstruction;
    private PsiElement myRewritten = null;

    public PhpElementOverwriteProcessor(PhpElementImmediatelyRewrittenInspectionBase<E, I> base,
                                        PhpStateArgumentInfo startInfo,
                                        PhpInstruction originalInstruction) {
      myCheckers = startInfo.getStateDependenciesCheckers(true);
      myArgumentName = startInfo.getArgumentName();
      myOriginalInstruction = originalInstruction;
      myBase = base;
    }

    @Override
    public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
      // The target of a dynamic call cannot be known, so the walk stops and no rewrite is
      // reported.
      if (PhpDfaBasedAnalyzerProcessor.isDynamicCall(instruction)) {
        myAmbiguous = true;
        return false;
      }

      return super.processPhpCallInstruction(instruction);
    }

    @Override
    public boolean processInstruction(PhpInstruction instruction) {
      PsiElement anchor = instruction.getAnchor();

      // climb to the outermost array access or field reference
      while (anchor != null && (anchor.getParent() instanceof ArrayAccessExpression || anchor.getParent() instanceof FieldReference)) {
        anchor = anchor.getParent();
      }

      if (anchor == myOriginalInstruction.getAnchor()) {
        // the original write itself
        return true;
      }

      if (myBase.getElementClass().isInstance(anchor)) {
        I accessInstruction = PhpControlFlowUtil.getAccessInstruction(myBase.getElementClass().cast(anchor), myBase.getInstructionClass());

        // A plain write of the same name ends the walk with a result. Writes to other names do not
        // touch this value and are passed over.
        if (isPlainWriteAccess(anchor)) {
          if (myArgumentName.equals(getArgumentName(anchor))) {
            myRewritten = anchor;
            return false;
          }
          else {
            // continue
            return true;
          }
        }
        else if (accessInstruction != null && !myBase.instructionMayInvalidateDependency(myCheckers, accessInstruction)) {
          // safe instructions
          return true;
        }
      }

      // Any other access or call that a checker flags may depend on the pending value, so the
      // result becomes ambiguous.
      if (instruction instanceof PhpAccessInstruction || instruction instanceof PhpCallInstruction) {
        if (myBase.instructionMayInvalidateDependency(myCheckers, instruction)) {
          myAmbiguous = true;
          return false;
        }
      }

      return super.processInstruction(instruction);
    }

    @Override
    public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
      // Reaching an exit point means the value may outlive the flow without being overwritten, as
      // in `$a = 1; return;`, so the result becomes ambiguous.
      myAmbiguous = true;
      return super.processExitPointInstruction(instruction);
    }

    @Nullable
    public PsiElement getImmediatelyRewrittenValue() {
      // Ambiguity wins over a recorded rewrite.
      return isAmbiguous() ? null : myRewritten;
    }

    public boolean isAmbiguous() {
      return myAmbiguous;
    }
  }
}
