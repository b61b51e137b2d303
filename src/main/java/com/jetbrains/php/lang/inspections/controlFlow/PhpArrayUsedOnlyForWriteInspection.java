/*
 * Reports a local array variable whose elements are written but whose contents are never read. Two
 * visitor entry points feed one check: a by-value assignment of an array-typed value to a plain
 * variable, and an element write such as $a[] = 1 that firstArrayWrite finds to be the variable's
 * first access. check skips superglobals, file-scope variables, referenced or static variables and
 * non-arrays. It then lets onlyWriteAccessesExists walk forward through control flow, closures
 * included, and reports only if an element write is seen with no read or include.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpIncludeInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpDangerousArrayInitializationInspection;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayUsedOnlyForWriteInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        if (!PhpArrayUsedOnlyForWriteInspection.arrayAssignmentByValue(assignmentExpression)) return;
        // Assignments to array elements or properties give no Variable, and check returns on null.
        check(ObjectUtils.tryCast(assignmentExpression.getVariable(), Variable.class));
      }

      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
        Variable variable = ObjectUtils.tryCast(expression.getValue(), Variable.class);
        if (variable != null && VariableImpl.isLocalWriteAccess(expression) && PhpArrayUsedOnlyForWriteInspection.firstArrayWrite(variable)) {
          check(variable);
        }
      }

      private void check(@Nullable Variable variable) {
        // Superglobals and variables at file scope can be read outside the analysed flow, so they
        // are never reported.
        if (variable == null || PhpLangUtil.isSuperGlobal(variable.getName())) return;

        PhpScopeHolder scopeHolder = PhpPsiUtil.getParentByCondition(variable, PhpScopeHolder.INSTANCE_OF);
        if (scopeHolder instanceof PhpFile) return;

        if (PhpArrayUsedOnlyForWriteInspection.isReferenced(variable)) return;

        if (PhpArrayWriteIsNotUsedInspection.isNotArray(variable)) return;

        if (onlyWriteAccessesExists(variable)) {
          holder.registerProblem(variable, PhpBundle.message("array.only.updated.but.never.queried"));
        }
      }

      private boolean onlyWriteAccessesExists(Variable assignedVariable) {
        PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(
          assignedVariable, PhpAccessVariableInstruction.class);
        if (instruction == null) {
          return false;
        }

        Ref<Boolean> readAccessExists = new Ref<>(Boolean.FALSE);
        Ref<Boolean> writeAccessExists = new Ref<>(Boolean.FALSE);
        String assignedVariableName = assignedVariable.getName();

        // The closure-visiting processor follows uses inside closures too, so a read in function
        // () use ($a) {...} counts.
        PhpControlFlowUtil.processSuccessors(instruction, false, new PhpControlFlowUtil.PhpClosureVisitingInstructionProcessor() {
          @Override
          public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
            ArrayAccessExpression anchor = (ArrayAccessExpression)instruction.getAnchor();
            // The starting element write on this very Variable element is passed over without
            // recording a write, unless isAlreadyInitialized says the array was set up earlier; so
            // $a[] = 1 alone is not reported.
            if (anchor.getValue() == assignedVariable && !PhpDangerousArrayInitializationInspection.isAlreadyInitialized(assignedVariable)) {
              return true;
            }

            // Base name of the outermost array access, so $a[0][1] = 2 is attributed to $a.
            CharSequence variableName = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction);
            if (isReadArrayAccess(instruction, variableName)) {
              readAccessExists.set(Boolean.TRUE);
              return false;
            }
            if (PhpLangUtil.equalsVariableNames(variableName, assignedVariableName)) {
              writeAccessExists.set(Boolean.TRUE);
            }
            return super.processArrayAccessInstruction(instruction);
          }

          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (isReadArrayAccess(instruction, instruction.getVariableName())) {
              readAccessExists.set(Boolean.TRUE);
              return false;
            }
            // A by-value reassignment of the whole variable ends this path; later accesses belong
            // to a new value.
            if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), assignedVariableName) && instruction.getAccess().isWrite()) {
              return false;
            }
            return super.processAccessVariableInstruction(instruction);
          }


          // An included file shares the local scope and might read the array, so an include counts
          // as a read.
          @Override
          public boolean processIncludeInstruction(PhpIncludeInstruction instruction) {
            readAccessExists.set(Boolean.TRUE);
            return false;
          }

          // A read is an access to the name that is not a write and whose anchor is not nested in
          // another array access; the variable inside $a[0] is thus left to the array-access
          // instruction.
          private boolean isReadArrayAccess(PhpAccessInstruction instruction,
                                            CharSequence variableName) {
            return PhpLangUtil.equalsVariableNames(variableName, assignedVariableName) &&
                   !(instruction.getAnchor().getParent() instanceof ArrayAccessExpression) &&
                   !instruction.getAccess().isWrite();
          }
        });

        // At least one element write and no read are both required; an array assigned once and
        // never touched is not reported here.
        return !readAccessExists.get() && writeAccessExists.get();
      }
    };
  }

  /**
   * True when control flow marks the variable as referenced, as with $b = &$a, or when a static
   * declaration of it exists (getStaticAccessInstructionNumber not -1).
   */
  public static boolean isReferenced(@NotNull Variable variable) {
    PhpScopeHolder scopeHolder = PhpPsiUtil.getParentByCondition(variable, PhpScopeHolder.INSTANCE_OF);
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);


    return scopeHolder != null &&
           instruction != null &&
           (PhpControlFlowUtil.isReferenced(scopeHolder, instruction) ||
            //check static usages
            PhpUnusedLocalVariableInspection.getStaticAccessInstructionNumber(instruction) != -1);
  }

  /**
   * Looks at accesses preceding this one and counts only those with a lower instruction number; an
   * access numbered equal or higher does not stop this from being a first write. Example: in a
   * function whose first line is $a[0] = 1, no earlier access exists, so it returns true.
   */
  public static boolean firstArrayWrite(Variable variable) {
    PhpAccessVariableInstruction originalInstruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (originalInstruction == null) {
      return false;
    }
      
    Ref<Boolean> accessBeforeExists = new Ref<>(false);
    PhpControlFlowUtil.processPreviousVariableAccesses(originalInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (instruction.num() < originalInstruction.num()) {
          accessBeforeExists.set(true);
        }
        return false;
      }
    });
    return !accessBeforeExists.get();
  }

  private static boolean arrayAssignmentByValue(AssignmentExpression assignmentExpression) {
    PhpTypedElement value = ObjectUtils.tryCast(assignmentExpression.getValue(), PhpTypedElement.class);
    // Reference assignments such as $a = &$b are excluded, since writes through $a then change
    // another variable.
    return value != null && !PhpWorkaroundUtil.isAssignByReference(assignmentExpression) && PhpType.isArray(value.getGlobalType());
  }

}
