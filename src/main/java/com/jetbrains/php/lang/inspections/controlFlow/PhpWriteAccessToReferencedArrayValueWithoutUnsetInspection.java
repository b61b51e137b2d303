/*
 * For each foreach whose value variable is bound by reference, finds the loop's host instruction
 * in the enclosing scope's control flow and walks forward from each of its outgoing instructions,
 * looking for later accesses to a variable with the same name. An unset of that name, or a later
 * by-reference foreach that reuses it, marks the variable as reset. A plain write, a reference
 * read or write, or a by-value foreach that reuses the name is collected as a problem anchor,
 * after a backward walk looks for an earlier unset. Anchors are reported only when no reset was
 * found, each with a quick fix that inserts an unset statement.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpForeachHostInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports writes to the value variable of a by-reference "foreach" after the loop,
 * while that variable still references an array element and was not passed to "unset".
 */
public class PhpWriteAccessToReferencedArrayValueWithoutUnsetInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        Variable value = foreach.getValue();
        // Only by-reference value variables are checked, because only those stay bound to an array
        // element after the loop ends.
        if (value != null && PhpCodeInsightUtil.getAccess(value).isWriteRef()) {
          // Control flow is built per scope holder, so the loop's instructions are looked up in
          // the nearest enclosing one; without a holder there is nothing to walk.
          PhpScopeHolder scopeHolder = (PhpScopeHolder)PhpPsiUtil.getParentByCondition(foreach, PhpScopeHolder.INSTANCE_OF);
          if(scopeHolder == null) return;
          // A linear scan over every instruction of the scope, matching the host instruction by
          // anchor identity; if none matches, the result is null.
          PhpForeachHostInstructionImpl instruction =
            ObjectUtils.tryCast(ContainerUtil.find(scopeHolder.getControlFlow().getInstructions(),
                                                   phpInstruction ->
                                                     phpInstruction instanceof PhpForeachHostInstructionImpl &&
                                                     phpInstruction.getAnchor() == foreach),
                                PhpForeachHostInstructionImpl.class);
          if (instruction == null) return;
          // The flag and the anchor set are shared by every outgoing walk and by both nested
          // processors. A single reset found anywhere therefore suppresses all reports for this
          // loop, and the set keeps each anchor only once.
          Ref<Boolean> unsetAccessExists = new Ref<>(false);
          Collection<PsiElement> writeAccessAnchors = new HashSet<>();
          for (PhpInstruction outInstruction : instruction.getOutInstructions()) {
            checkFollowingWriteAccess(value, unsetAccessExists, writeAccessAnchors, outInstruction);
          }
          // For example, if one path reaches unset($v) and another reaches $v = 1, the write is
          // not reported, because the flag is shared across paths.
          if (!unsetAccessExists.get()) {
            for (PsiElement writeAccessAnchor : writeAccessAnchors) {
              holder.registerProblem(writeAccessAnchor,
                                     PhpBundle.message("inspection.message.write.access.to.variable.that.still.references.array.value"),
                                     new PhpInsertUnsetBeforeWriteQuickFix(value.getName())
              );
            }
          }
        }
      }

      public void checkFollowingWriteAccess(Variable value,
                                            Ref<Boolean> resetVariableAccessExists,
                                            Collection<PsiElement> writeAccessAnchors,
                                            PhpInstruction outInstruction) {
        PhpControlFlowUtil.processSuccessors(outInstruction, true, new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            // An access numbered at or before the walk's starting instruction ends this branch, so
            // only accesses placed after the start are considered.
            if (instruction.num() <= outInstruction.num()) return false;
            if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), value.getName())) {
              PhpAccessInstruction.Access access = instruction.getAccess();
              if (access.isUnset()) {
                resetVariableAccessExists.set(true);
                return false;
              }
              else if (access.isWrite() || access.isReadRef() || access.isWriteRef()) {
                // Before recording the anchor, a backward pass looks for an unset on a preceding
                // path; if it finds one, the shared flag is set.
                processPreviousVariablesAccessesForUnset(instruction, value.getName());
                writeAccessAnchors.add(instruction.getAnchor());
                return false;
              }
            }
            return super.processAccessVariableInstruction(instruction);
          }

          // Walks predecessors while skipping back edges. Reaching the forward walk's starting
          // instruction ends a branch, which keeps the search to accesses made after the loop.
          public void processPreviousVariablesAccessesForUnset(PhpInstruction instruction,
                                                               @Nullable CharSequence variableName) {
            PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, new PhpInstructionProcessor() {
              @Override
              public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
                if (instruction == outInstruction) {
                  return false;
                }
                if(PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName) && instruction.getAccess().isUnset()) {
                  resetVariableAccessExists.set(true);
                  return false;
                }
                return super.processAccessVariableInstruction(instruction);
              }
            });
          }

          @Override
          public boolean processHostInstruction(PhpHostInstruction instruction) {
            // A later foreach that reuses the same value name either rebinds it by reference,
            // which counts as a reset, or assigns by value into the still-referenced element,
            // which is reported at that foreach's value variable.
            if (instruction instanceof PhpForeachHostInstructionImpl) {
              ForeachStatement anchor = (ForeachStatement)instruction.getAnchor();
              Variable v = anchor != null ? anchor.getValue() : null;
              if (v != null && PhpLangUtil.equalsVariableNames(v.getName(), value.getName())) {
                if (!PhpCodeInsightUtil.getAccess(v).isWriteRef()) {
                  processPreviousVariablesAccessesForUnset(instruction, value.getName());
                  writeAccessAnchors.add(v);
                }
                else {
                  resetVariableAccessExists.set(true);
                }
                return false;
              }
            }
            return super.processHostInstruction(instruction);
          }
        });
      }
    };
  }

  /**
   * Holds only the variable name, so it can be applied to any reported anchor.
   */
  private static class PhpInsertUnsetBeforeWriteQuickFix implements LocalQuickFix {
    private final String myVariableName;

    private PhpInsertUnsetBeforeWriteQuickFix(@NotNull @NlsSafe String variableName) {
      myVariableName = variableName;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.insert.unset.before", myVariableName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement statement = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false,
                                                             Statement.INSTANCEOF);
      if (statement == null) return;
      // Inserts a new statement as a sibling just before the statement that encloses the problem
      // element. For example, the name v produces "unset($v);", which breaks the reference before
      // the write.
      statement.getParent().addBefore(PhpPsiElementFactory.createPhpPsiFromText(project, PhpUnset.class,
                                                                                "unset($" + myVariableName + ");"), statement);
    }
  }
}
