/*
 * Reports a foreach whose array is a literal with exactly one element, such as foreach ([$x] as
 * $v), when nothing in the loop breaks or continues it, and offers to replace the loop with plain
 * code. containsBreakOrContinue walks the scope's control flow from the loop's start instruction
 * to its end, looking for break or continue aimed at this loop. The quick fix writes assignments
 * for the loop's key and value from the single element, then unwraps the foreach body into the
 * enclosing code.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpForeachEndHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpForeachStartHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpBreakContinueInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.unwrap.PhpForeachUnwrapper;
import com.jetbrains.php.refactoring.unwrap.PhpUnwrapper;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpForeachOverSingleElementArrayLiteralInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        PsiElement array = foreach.getArray();

        // limit(2) stops counting after two children, so a size of 1 means exactly one element
        // without walking a long literal. Loops with break or continue are skipped because
        // unwrapping would leave those statements without their loop.
        if (array instanceof ArrayCreationExpression &&
            ArrayCreationExpressionImpl.children((ArrayCreationExpression)array).limit(2).size() == 1 &&
            !PhpForeachOverSingleElementArrayLiteralInspection.this.containsBreakOrContinue(foreach)) {
          holder.registerProblem(foreach.getFirstChild(),
                                 PhpBundle.message("inspection.message.foreach.over.array.literal.with.single.element"),
                                 new PhpUnwrapForeachQuickFix(foreach));
        }
      }
    };
  }

  /**
   * Returns true, which suppresses the report, whenever the control flow cannot be located: no
   * scope holder, no instruction for the statement, or no single foreach start instruction.
   */
  private boolean containsBreakOrContinue(ForeachStatement foreach) {
    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(foreach);
    if (scopeHolder == null) {
      return true;
    }

    PhpStatementInstruction instruction = PhpControlFlowUtil.getStatementInstruction(scopeHolder.getControlFlow(), foreach);
    if (instruction == null) {
      return true;
    }

    PhpForeachStartHostInstructionImpl foreachStartInstruction = findForeachStartInstruction(instruction);
    if (foreachStartInstruction == null) {
      return true;
    }

    Ref<Boolean> containsBreakOrContinue = new Ref<>(false);

    // The flag is set only for a break or continue whose target is this foreach, so a break that
    // targets a nested inner loop is passed over and the walk goes on.
    PhpControlFlowUtil.processSuccessors(foreachStartInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processBreakContinueInstruction(PhpBreakContinueInstruction instruction) {
        if (instruction.getTargetStatement() == foreach) {
          containsBreakOrContinue.set(true);
          return false;
        } else {
          return true;
        }
      }

      @Override
      public boolean processHostInstruction(PhpHostInstruction instruction) {
        // Reaching this foreach's own end instruction ends the walk, so statements after the loop
        // are not scanned.
        if (instruction instanceof PhpForeachEndHostInstructionImpl && instruction.getAnchor() == foreach) {
          return false;
        } else {
          return super.processHostInstruction(instruction);
        }
      }
    });

    return containsBreakOrContinue.get();
  }

  /**
   * Collects foreach start host instructions that follow the statement instruction, returning
   * false on each one found. getOnlyItem yields null unless exactly one was collected, and the
   * caller treats null as a reason not to report.
   */
  private PhpForeachStartHostInstructionImpl findForeachStartInstruction(PhpStatementInstruction statementInstruction) {
    Collection<PhpForeachStartHostInstructionImpl> res = new ArrayList<>();

    PhpControlFlowUtil.processSuccessors(statementInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processHostInstruction(PhpHostInstruction instruction) {
        if (instruction instanceof PhpForeachStartHostInstructionImpl) {
          res.add((PhpForeachStartHostInstructionImpl)instruction);
          return false;
        } else {
          return super.processHostInstruction(instruction);
        }
      }
    });

    return ContainerUtil.getOnlyItem(res);
  }

  private static class PhpUnwrapForeachQuickFix extends LocalQuickFixOnPsiElement {
    private PhpUnwrapForeachQuickFix(ForeachStatement foreach) {
      super(foreach);
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement foreach,
                       @NotNull PsiElement endElement) {
      // A missing array or an empty literal ends the fix without any edits.
      ArrayCreationExpression array = (ArrayCreationExpression)((ForeachStatement)foreach).getArray();
      if (array == null) {
        return;
      }
      PhpPsiElement arrayElement = ArrayCreationExpressionImpl.children(array).first().orNull();
      if (arrayElement == null) {
        return;
      }
      Variable key = ((ForeachStatement)foreach).getKey();
      Variable value = ((ForeachStatement)foreach).getValue();
      PhpForeachOverSingleElementArrayLiteralInspection.PhpUnwrapForeachQuickFix.addAssignmentsFromArrayElement(foreach, arrayElement, key, value);

      // Unwrapping runs after the assignments are inserted, so the former loop body follows them
      // and still sees the values its variables had inside the loop.
      new PhpForeachUnwrapper().unwrapElement(foreach, new PhpUnwrapper.Context(true));
    }

    /**
     * For a keyed element such as 'k' => $x, the value is $x and the key is 'k'. For a plain
     * element, the value is the element's first child and the key defaults to 0, the index of a
     * list literal's only element. Example: foreach (['k' => 1] as $i => $v) inserts $v = 1;
     * before the loop, then $i = 'k'; above that.
     */
    private static void addAssignmentsFromArrayElement(@NotNull PsiElement foreach,
                                                       PhpPsiElement arrayElement,
                                                       Variable key,
                                                       Variable value) {
      PhpPsiElement elementValue =
        (arrayElement instanceof ArrayHashElement) ? ((ArrayHashElement)arrayElement).getValue() : arrayElement.getFirstPsiChild();
      PhpPsiElement elementKey =
        (arrayElement instanceof ArrayHashElement) ? ((ArrayHashElement)arrayElement).getKey() : null;

      PsiElement anchor = putAssignmentBefore(foreach, value, elementValue != null ? elementValue.getText() : null);
      putAssignmentBefore(anchor, key, elementKey != null ? elementKey.getText() : "0");
    }

    /**
     * Returns the old anchor unchanged when the loop has no such variable or the element gives no
     * text for it. Otherwise it builds a statement of the form name = value; and inserts it before
     * the anchor.
     */
    private static @NotNull PsiElement putAssignmentBefore(@NotNull PsiElement anchor,
                                                           @Nullable Variable variable,
                                                           @NlsSafe @Nullable String valueText) {
      if (variable == null || valueText == null) {
        return anchor;
      }
      Statement statement = PhpPsiElementFactory.createStatement(variable.getProject(), String.format("%s = %s;", variable.getText(), valueText));
      // addBefore returns the inserted statement, so using it as the next anchor places each later
      // assignment above the previous one.
      return anchor.getParent().addBefore(statement, anchor);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.unwrap.foreach");
    }
  }
}
