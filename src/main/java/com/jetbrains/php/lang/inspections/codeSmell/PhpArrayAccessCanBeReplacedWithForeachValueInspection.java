/*
 * Reports a read of $array[$key] inside a loop foreach ($array as $key => $value), where the
 * element could be read from the loop's value variable instead, and offers to replace the read
 * with that variable's text. The visitor first calls findWrittenVariable, which walks control flow
 * backwards from the index variable to find the one variable that last wrote it. That writer must
 * be the very key element of the enclosing foreach. isResolvedToForeachArray then walks backwards
 * from the array variable and confirms that it reaches the foreach's array operand with no write
 * to the array or value variable in between. haveOffsetGet rules out arrays whose type resolves to
 * a class with an offsetGet method, because indexing such an object calls that method.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.lang.PhpArrayOffsetMethodsReferenceContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class PhpArrayAccessCanBeReplacedWithForeachValueInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
        // Only reads are candidates; a write such as $items[$i] = 1 is left alone.
        if (expression.isWriteAccess()) {
          return;
        }

        PhpPsiElement value = expression.getValue();
        Variable key = findWrittenVariable(expression);

        if (value != null && key != null) {
          // The written key variable is an element of the foreach header, so its nearest foreach
          // ancestor is the loop that defines it.
          ForeachStatement anForeach = PhpPsiUtil.getParentByCondition(key, ForeachStatement.INSTANCEOF);

          if (anForeach == null) {
            return;
          }

          PsiElement array = anForeach.getArray();
          Variable foreachValue = anForeach.getValue();

          // Example: in foreach ($items as $i => $item) { echo $items[$i]; } the key identity
          // check, the array resolution and the absence of offsetGet all hold, so $item is
          // suggested.
          if (array != null &&
              anForeach.getKey() == key &&
              foreachValue != null &&
              isResolvedToForeachArray(value, array, foreachValue) &&
              !haveOffsetGet(array)) {
            String valueText = foreachValue.getText();
            holder.registerProblem(
              expression,
              PhpBundle.message("inspection.message.can.be.replaced.with", valueText),
              new PhpReplaceWithExpressionQuickFix(valueText)
            );
          }
        }
      }
    };
  }

  /**
   * The array's global types are resolved to classes through PhpIndex; the result is true if any
   * of them has an offsetGet method found by PhpArrayOffsetMethodsReferenceContributor.
   */
  private static boolean haveOffsetGet(@NotNull PsiElement array) {
    PhpIndex index = PhpIndex.getInstance(array.getProject());

    return new PhpType().add(array).global(array.getProject()).getTypes().stream()
      .flatMap(t -> index.getAnyByFQN(t).stream())
      .anyMatch(c -> PhpArrayOffsetMethodsReferenceContributor.findArrayAccessOffsetMethod(c, "offsetGet") != null);
  }

  /**
   * Only a plain variable whose name equals that of a plain-variable foreach array is considered;
   * every other combination returns false.
   */
  private boolean isResolvedToForeachArray(@NotNull PhpPsiElement variable, @NotNull PsiElement foreachArray, @NotNull Variable foreachValue) {
    if (variable instanceof Variable &&
        foreachArray instanceof Variable &&
        PhpLangUtil.equalsVariableNames(((Variable)foreachArray).getName(), variable.getName())) {
      PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
      if (instruction == null) {
        return false;
      }

      Ref<Boolean> ambiguous =  new Ref<>(false);
      Ref<Boolean> resolvedToArrayVariable = new Ref<>(false);

      PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          boolean isArray = PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variable.getName());
          // The foreach value element itself writes the value variable on each pass, so its own
          // anchor is excluded and does not count as an intervening write.
          boolean isArrayValue = instruction.getAnchor() != foreachValue &&
                                 PhpLangUtil.equalsVariableNames(instruction.getVariableName(), foreachValue.getName());

          // Reaching the foreach's own array operand ends this path successfully, and returning
          // false stops the walk from going beyond it.
          if (isArray && instruction.getAnchor() == foreachArray) {
            resolvedToArrayVariable.set(true);
            return false;
          }

          // Reads, and accesses to other variables, let the walk continue backwards.
          if (!isArray && !isArrayValue || !isWrite(instruction.getAccess())) {
            return super.processAccessVariableInstruction(instruction);
          }

          // the array or the foreach value variable is written to on the way back to the foreach
          ambiguous.set(true);
          return false;
        }

        @Override
        public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
          // some path reaches the start of the flow without passing the foreach array
          ambiguous.set(true);
          return super.processEntryPointInstruction(instruction);
        }
      });

      // The result is true only when the array operand was reached and no path met a write or the
      // entry point first.
      return !ambiguous.get() && resolvedToArrayVariable.get();
    }

    return false;
  }

  /**
   * Returns the Variable that last wrote the index variable, or null when the index is not a plain
   * variable, when no single writer exists or when the path is ambiguous. For foreach ($items as
   * $i => $item) { echo $items[$i]; }, walking back from $i reaches the foreach key, so that key
   * is returned; a second write to $i on another branch would add a second writer and produce
   * null.
   */
  private Variable findWrittenVariable(ArrayAccessExpression expression) {
    ArrayIndex index = expression.getIndex();
    PhpPsiElement expressionValue = expression.getValue();
    PhpPsiElement value = index != null ? index.getValue() : null;

    if (value instanceof Variable) {
      Collection<Variable> res = new HashSet<>();
      Ref<Boolean> ambiguous = new Ref<>(false);

      PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(value, PhpAccessVariableInstruction.class);

      if (instruction != null) {
        PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (isWrite(instruction.getAccess())) {
              // A write whose anchor is not a Variable adds nothing, but it still stops this path.
              ContainerUtil.addIfNotNull(res, ObjectUtils.tryCast(instruction.getAnchor(), Variable.class));
              return false;
            }

            return super.processAccessVariableInstruction(instruction);
          }

          @Override
          public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
            PhpAccessInstruction.Access access = instruction.getAccess();
            PhpPsiElement anchor = instruction.getAnchor();

            // A write into the same base array between the loop header and the read, such as
            // $items[$j] = 0, means the element may no longer equal the foreach value.
            if (isWrite(access) && sameValue(anchor, expressionValue)) {
              ambiguous.set(true);
              return false;
            }

            return super.processArrayAccessInstruction(instruction);
          }

          @Override
          public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
            // some path reaches the start of the flow without a write to the index variable
            ambiguous.set(true);
            return super.processEntryPointInstruction(instruction);
          }
        });
      }

      // getOnlyItem yields null unless exactly one writer was collected.
      return ambiguous.get() ? null : ContainerUtil.getOnlyItem(res);
    }

    return null;
  }

  private static boolean isWrite(PhpAccessInstruction.Access access) {
    // An access counts as a write if it unsets the variable, or if it is neither a read nor a
    // light read.
    return access.isUnset() || (!access.isRead() && !access.isLightRead());
  }

  /**
   * Nested accesses are stripped down to their base, so $items[$a][$b] is compared as $items; a
   * missing base is treated as the same value.
   */
  private static boolean sameValue(PsiElement anchor, PsiElement expressionValue) {
    while (anchor instanceof ArrayAccessExpression) {
      anchor = ((ArrayAccessExpression)anchor).getValue();
    }

    return anchor == null || PhpPsiUtil.areElementsEquivalent(anchor, expressionValue);
  }

  /**
   * Replaces the reported array access with a PHP expression parsed from the stored foreach value
   * text.
   */
  private static class PhpReplaceWithExpressionQuickFix implements LocalQuickFix {

    private final String myExpressionText;

    private PhpReplaceWithExpressionQuickFix(String expressionText) {
      myExpressionText = expressionText;
    }

    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", myExpressionText);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor's start element is the reported ArrayAccessExpression, and it is replaced
      // by an expression built from the stored text.
      descriptor.getStartElement().replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpExpression.class, myExpressionText));
    }
  }
}
