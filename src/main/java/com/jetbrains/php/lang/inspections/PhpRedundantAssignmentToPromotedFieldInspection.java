/*
 * Flags constructor assignments such as $this->x = $x where $x is a promoted parameter, because
 * promotion already performs that assignment. The visitor collects each constructor's promoted
 * parameters and passes them to processAssignmentsDuplicatingPromotedField. That helper walks the
 * constructor's control flow and calls a consumer for every matching assignment. The visitor's
 * consumer reports the assignment, highlighted like unused code, and offers deletion when the
 * assignment is its statement's only child. Both helpers are public and static, so other code can
 * reuse them.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRedundantAssignmentToPromotedFieldInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        if (method.getMethodType(false) != Method.MethodType.CONSTRUCTOR) {
          return;
        }

        Collection<Parameter> promotedFields = ContainerUtil.filter(method.getParameters(), parameter -> parameter.isPromotedField());
        if (promotedFields.isEmpty()) {
          return;
        }

        processAssignmentsDuplicatingPromotedField(method, promotedFields, (instruction, assignment) -> {
          PsiElement parent = assignment.getParent();
          // The delete fix and the highlight target the whole statement only when that statement
          // holds just this assignment; otherwise only the assignment is highlighted and no fix is
          // offered.
          boolean singleStatement = isSingleStatement(parent);
          LocalQuickFix[] fixes = singleStatement
                                  ? new LocalQuickFix[]{new PhpDeleteElementQuickFix(parent, PhpBundle.message("remove.assignment"))}
                                  : LocalQuickFix.EMPTY_ARRAY;
          holder.registerProblem(singleStatement ? parent : assignment,
                                 PhpBundle.message("inspection.message.redundant.assignment"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes);
        });
      }
    };
  }

  /**
   * True only for a Statement with exactly one child. In $a = $this->x = $x; the inner
   * assignment's parent is another assignment, so the result is false.
   */
  public static boolean isSingleStatement(@Nullable PsiElement parent) {
    return parent instanceof Statement && parent.getChildren().length == 1;
  }

  public static void processAssignmentsDuplicatingPromotedField(Method constructor,
                                                                Collection<Parameter> parametersToCheck,
                                                                BiConsumer<PhpAccessFieldByVariableInstruction, AssignmentExpression> consumer) {
    // This name set is mutated during the walk, so the order matters: in $x = trim($x); $this->x =
    // $x; the first write removes x and the later assignment is not reported.
    Set<String> promotedFieldsSet = ContainerUtil.map2Set(parametersToCheck, parameter -> parameter.getName());
    PhpControlFlowUtil.processSuccessors(constructor.getControlFlow().getEntryPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        PhpAccessInstruction.Access access = instruction.getAccess();
        // A write or a by-reference read can change the parameter's value, so assigning from it
        // afterwards is no longer a duplicate.
        if (access.isWrite() || access.isReadRef()) {
          promotedFieldsSet.remove(instruction.getVariableName());
        }
        return super.processAccessVariableInstruction(instruction);
      }

      @Override
      public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
        // Only writes through $this to a field whose name is still tracked can duplicate
        // promotion.
        if (instruction.getAccess().isWrite()
            && PhpLangUtil.isThisReference(instruction.getVariableName())
            && promotedFieldsSet.contains(instruction.getFieldName())) {
          AssignmentExpression assignment =
            (AssignmentExpression)PhpPsiUtil.getParentByCondition(instruction.getAnchor(), AssignmentExpression.class::isInstance);
          // Writes with no enclosing assignment expression are skipped, and the walk continues.
          if (assignment == null) {
            return true;
          }

          // The assigned value must be a bare variable named like the field, so $this->x = $y and
          // $this->x = $x + 1 are not reported.
          Variable assignedVariable = ObjectUtils.tryCast(assignment.getValue(), Variable.class);
          if (assignedVariable != null && PhpLangUtil.equalsVariableNames(assignedVariable.getName(), instruction.getFieldName())) {
            consumer.accept(instruction, assignment);
          }
        }
        // Always true, so the walk covers the whole constructor.
        return true;
      }
    });
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Constructor property promotion needs PHP 8.0.
    return PhpLanguageLevel.PHP800;
  }
}
