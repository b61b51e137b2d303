/*
 * Reports a `new` expression assigned to a local variable when the object afterwards only receives
 * plain property or array-element writes and is never read. The visitor takes the assignment's
 * access instruction as its start and gives up when PhpControlFlowUtil.isReferenced reports it
 * referenced in the scope holder. Otherwise it walks the control-flow successors with an
 * instruction processor. Two flags shared by the callbacks record whether any read and any plain
 * field write were seen. A problem is registered only when a write was seen and no read was. If
 * the variable's type has __set or offsetSet, writes through them count as reads.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpArrayIndexImmediatelyRewrittenInspection;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes are judged on whole access chains: getTopmostClassReference maps an expression
 * such as $o->a[1]->b back to $o.
 */
public class PhpObjectFieldsAreOnlyWrittenInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpNewExpression(NewExpression newExpression) {
        // Only the shape $x = new Foo() qualifies: the parent must be a plain assignment, not a
        // compound one, and the new expression must be its value rather than its target.
        final PsiElement parent = newExpression.getParent();
        if (!(parent instanceof AssignmentExpression) || parent instanceof SelfAssignmentExpression ||
            ((AssignmentExpression)parent).getValue() != newExpression) {
          return;
        }
        // Targets that are not a simple variable, such as $this->f or $a[0], give null here and
        // are skipped.
        final Variable variable = ObjectUtils.tryCast(((AssignmentExpression)parent).getVariable(), Variable.class);
        if (variable == null) return;
        final PhpType variableType = variable.getGlobalType();
        final PhpIndex index = PhpIndex.getInstance(holder.getProject());
        // These flags are computed once and captured by mayContainSideEffect, because a write
        // through a magic setter may run user code.
        final boolean hasFieldSetMethod = PhpCodeInsightUtil.hasMagicMethod(variableType, index, "__set");
        final boolean hasArraySetMethod = PhpCodeInsightUtil.hasMagicMethod(variableType, index, "offsetSet");

        final PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
        if (instruction == null)  return;

        final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(variable);
        // Once the variable is referenced in its scope, the object may be read through another
        // name, so nothing is reported.
        if (scopeHolder != null && PhpControlFlowUtil.isReferenced(scopeHolder, instruction)) return;

        // Ref holders let the anonymous processor below set results, since it can only capture
        // effectively final locals.
        final Ref<Boolean> readExists = new Ref<>(false);
        final Ref<Boolean> fieldWriteExists = new Ref<>(false);

        PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            // A matching access inside a member or array access returns true, leaving the field or
            // array callbacks to judge it; any other access returns false, recording a read unless
            // it is a plain overwrite such as $o = 1.
            if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variable.getName())) {
              final PhpPsiElement anchor = instruction.getAnchor();
              if ((anchor.getParent() instanceof MemberReference) || (anchor.getParent() instanceof ArrayAccessExpression)) {
                return true;
              }
              if (!PhpArrayIndexImmediatelyRewrittenInspection.isPlainWriteAccess(anchor)) {
                readExists.set(true);
              }
              return false;
            }
            return super.processAccessVariableInstruction(instruction);
          }

          @Override
          public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
            // doCheckTopmostClassReference returns true only after recording a read, and the
            // callback then returns false.
            if (doCheckTopmostClassReference(instruction.getFieldReference())) return false;
            return super.processAccessFieldByVariableInstruction(instruction);
          }

          @Override
          public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
            if (doCheckTopmostClassReference(instruction.getAnchor())) return false;
            return super.processArrayAccessInstruction(instruction);
          }

          // Only the outermost element of a chain is judged, so $o->a->b = 1 counts once, at ->b,
          // not again at ->a; the chain's root must be the tracked variable by name.
          private boolean doCheckTopmostClassReference(@Nullable PsiElement reference) {
            if (reference == null) return false;
            final PsiElement parent = reference.getParent();
            if ((parent instanceof MemberReference) || parent instanceof ArrayAccessExpression) return false;

            final PhpExpression classReference = getTopmostClassReference(reference);
            if (classReference instanceof Variable && PhpLangUtil.equalsVariableNames(classReference.getName(), variable.getName())) {
              if (!PhpArrayIndexImmediatelyRewrittenInspection.isPlainWriteAccess(reference) || mayContainSideEffect(reference)) {
                readExists.set(true);
                return true;
              }
              else {
                fieldWriteExists.set(true);
              }
            }
            return false;
          }

          // Only direct writes count here, $o[1] = x with offsetSet or $o->p = x with __set; a
          // deeper write such as $o->a->p = x gives false.
          private boolean mayContainSideEffect(@Nullable PsiElement reference) {
            if (hasArraySetMethod && reference instanceof ArrayAccessExpression &&
                ((ArrayAccessExpression)reference).getValue() instanceof Variable) {
              return true;
            }
            if (hasFieldSetMethod && reference instanceof FieldReference &&
                ((FieldReference)reference).getClassReference() instanceof Variable) {
              return true;
            }
            return false;
          }

          @Override
          public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
            final FunctionReference functionReference = instruction.getFunctionReference();
            if (functionReference instanceof MethodReference) {
              // The root is unwound through the whole chain, so $o->a->run() also marks $o as
              // read.
              final PhpExpression classReference = getTopmostClassReference(functionReference);
              if (classReference instanceof Variable && PhpLangUtil.equalsVariableNames(classReference.getName(), variable.getName())) {
                // any method call on the object counts as a read
                readExists.set(true);
                return false;
              }
            }

            return super.processPhpCallInstruction(instruction);
          }
        });

        // Both flags are needed: an object that is never read and also never written gives no
        // report.
        if (fieldWriteExists.get() && !readExists.get()) {
          holder.registerProblem(newExpression, PhpBundle.message("inspection.message.local.object.used.only.for.writing.properties"));
        }
      }
    };
  }

  @Nullable
  private static PhpExpression getTopmostClassReference(@Nullable PsiElement memberReference) {
    PsiElement classReference = memberReference;
    while (true) {
      if (classReference instanceof MemberReference) {
        classReference = ((MemberReference)classReference).getClassReference();
      }
      else if (classReference instanceof ArrayAccessExpression) {
        classReference = ((ArrayAccessExpression)classReference).getValue();
      }
      else {
        return ObjectUtils.tryCast(classReference, PhpExpression.class);
      }
    }
  }
}
