/*
 * Flags a foreach whose body is only an if, with no else or elseif branch, that compares the loop
 * key (or the value, when no key is bound) to another expression with == or === and whose body is
 * only a return. For such a loop it offers to replace the loop with an if around array_key_exists
 * or in_array. The visitor checks this shape step by step and stops at the first mismatch.
 * hasDependenciesOnForeachVariables then rejects returns whose control-flow successors access a
 * loop variable, and the iterated expression must be typed as an array. The quick fix keeps the
 * needle, haystack and return as text taken at registration, and rebuilds the if statement from
 * them.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection;
import com.jetbrains.php.lang.intentions.PhpInvertIfIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This inspection checks if foreach can be replaced with
 * <code>in_array()</code> or <code>array_key_exists()</code>
 */
public class PhpLoopCanBeReplacedWithStdFunctionCallsInspection extends PhpInspection{

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        // Without an array expression there is no haystack to pass to the generated call.
        if (foreach.getArray() == null) {
          return;
        }
        // With no key and more than one variable, the value is split over several variables, so
        // there is no single variable to compare.
        if (foreach.getKey() == null && foreach.getVariables().size() > 1) {
          return;
        }

        // The if must be the loop's only statement, since the rewrite keeps nothing else from the
        // body. An else or elseif branch would hold code that the replacement drops.
        If ifStatement = ObjectUtils.tryCast(PhpInvertIfIntention.getOnlyStatement(foreach.getStatement()), If.class);
        if (ifStatement == null || ifStatement.getElseBranch() != null || ifStatement.getElseIfBranches().length != 0) {
          return;
        }

        BinaryExpression condition = ObjectUtils.tryCast(ifStatement.getCondition(), BinaryExpression.class);
        if (condition == null || condition.getLeftOperand() == null || condition.getRightOperand() == null) {
          return;
        }

        IElementType operationType = condition.getOperationType();
        // Only equality and identity map to a membership test; a comparison such as != or < is
        // skipped.
        if (operationType != PhpTokenTypes.opEQUAL && operationType != PhpTokenTypes.opIDENTICAL) {
          return;
        }

        // The return must be the only statement of the if, because it is copied verbatim into the
        // new if body.
        PhpReturn phpReturn = ObjectUtils.tryCast(PhpInvertIfIntention.getOnlyStatement(ifStatement.getStatement()), PhpReturn.class);
        if (phpReturn == null) {
          return;
        }

        // The key takes precedence. In foreach ($a as $k => $v) the comparison must use $k, which
        // leads to array_key_exists. In foreach ($a as $v) it must use $v, which leads to
        // in_array.
        Variable loopVariable = foreach.getKey() != null ? foreach.getKey() : foreach.getValue();
        // The loop variable may sit on either side of the comparison. This flag records which
        // side, so that the other operand becomes the needle.
        boolean leftOpIsLoopVariable = PhpPsiUtil.areElementsEquivalent(loopVariable, condition.getLeftOperand());
        if (!leftOpIsLoopVariable && !PhpPsiUtil.areElementsEquivalent(loopVariable, condition.getRightOperand())) {
          return;
        }

        // After the rewrite no loop variable is bound to the matching element, so a return that
        // reads one cannot be moved.
        if (hasDependenciesOnForeachVariables(foreach, phpReturn)) {
          return;
        }

        // The iterated expression's resolved type must be an array, since both replacement
        // functions take an array argument.
        if (!PhpType.isArray(PhpType.global(foreach.getArray()))) {
          return;
        }

        String functionName = foreach.getKey() != null ? "array_key_exists" : "in_array";
        PsiElement needle = leftOpIsLoopVariable ? condition.getRightOperand() : condition.getLeftOperand();
        // The problem is anchored on the foreach's first child, and the fix takes that child's
        // parent as the loop to replace. The strict flag is only set for in_array with ===,
        // because array_key_exists is given no third argument.
        holder.registerProblem(foreach.getFirstChild(),
                               PhpBundle.message("inspection.message.loop.can.be.replaced.with.0", functionName),
                               new PhpReplaceWithStdFunctionCallFix(functionName, needle,
                                                                    foreach.getArray(),
                                                                    phpReturn,
                                                                    foreach.getKey() == null && operationType == PhpTokenTypes.opIDENTICAL));
      }
    };
  }

  /**
   * Returns true as soon as an instruction reached from the one nearest the return accesses a
   * variable named like any foreach variable. It returns false when no such instruction exists.
   */
  private static boolean hasDependenciesOnForeachVariables(@NotNull final ForeachStatement foreach, @NotNull PhpReturn phpReturn) {
    PhpInstruction instruction = PhpUndefinedClassInspection.findNearestInstruction(phpReturn);
    if (instruction == null) {
      return false;
    }

    final Set<String> foreachVariableNames = ContainerUtil.map2Set(foreach.getVariables(), element -> element.getName());
    final Ref<Boolean> hasAccess = new Ref<>(false);

    // Returning false from the processor ends the walk at the first match; every other access
    // defers to the default handling.
    PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        CharSequence variableName = instruction.getVariableName();
        if (foreachVariableNames.contains(variableName)) {
          hasAccess.set(true);
          return false;
        }
        return super.processAccessVariableInstruction(instruction);
      }
    });

    return hasAccess.get();
  }

  /**
   * Holds only source text, so the fix rebuilds its replacement from strings rather than from the
   * elements it saw.
   */
  private static class PhpReplaceWithStdFunctionCallFix implements LocalQuickFix {
    private final String myFunctionName;
    private final String myNeedle;
    private final String myHaystack;
    private final String myReturn;
    private final boolean myStrict;

    private PhpReplaceWithStdFunctionCallFix(@NotNull String functionName,
                                             @NotNull PsiElement needle,
                                             @NotNull PsiElement haystack,
                                             @NotNull PhpReturn phpReturn,
                                             boolean strict) {
      myFunctionName = functionName;
      myNeedle = needle.getText();
      myHaystack = haystack.getText();
      myReturn = phpReturn.getText();
      myStrict = strict;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.replace.with", myFunctionName + "()");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // For needle $x, haystack $arr, return "return true;" and strict set, this yields "if
      // (in_array($x, $arr, true)) { return true; }".
      String pattern = myStrict ? "if (%s(%s, %s, true)) { %s }" : "if (%s(%s, %s)) { %s }";
      String replacement = String.format(pattern, myFunctionName, myNeedle, myHaystack, myReturn);
      If ifStatement = PhpPsiElementFactory.createPhpPsiFromText(project, If.class, replacement);
      // The start element is the foreach's first child, so its parent is the whole loop, which the
      // new if replaces.
      descriptor.getStartElement().getParent().replace(ifStatement);
    }
  }
}
