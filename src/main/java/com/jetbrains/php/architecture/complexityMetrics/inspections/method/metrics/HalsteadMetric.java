/*
 * Computes a Halstead-style difficulty: half the number of distinct operator texts times the ratio
 * of total operand registrations to distinct operand texts. The visitor from `getHalsteadVisitor`
 * fills this instance's sets while walking. Leaf tokens of the considered types become operators.
 * Assignment and self-assignment targets, left sides of binary expressions, unary values, return
 * arguments and every expression become operands. After each step it recomputes the value and
 * stops once it exceeds the threshold. Nothing clears the sets, so visitors made from one instance
 * add to the same totals.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.architecture.complexityMetrics.PhpRecursiveElementWalkingVisitor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A software metric that attempts to measure quality of software by counting the operands
 * and operators of the program.
 */
public class HalsteadMetric {
  private final Set<String> myOperators = new HashSet<>();
  private final Set<String> myOperands = new HashSet<>();
  /**
   * Counts every operand registration, repeats included, unlike `myOperands`, which keeps each
   * text once.
   */
  private int myNumberOfOperands;
  private final double myComplexityThreshold;
  /**
   * Operators are binary operators, keywords, brackets and commas, minus the `function` keyword
   * and modifiers.
   */
  private static final TokenSet
    myTokensToConsider = TokenSet.andNot(
      TokenSet.orSet(PhpTokenTypes.tsBINARY_OPS, PhpTokenTypes.tsKEYWORDS, PhpTokenTypes.tsBRACKETS, PhpTokenTypes.tsKEYWORDS,
                     TokenSet.create(PhpTokenTypes.opCOMMA)), //expression separators

      TokenSet.orSet(TokenSet.create(PhpTokenTypes.kwFUNCTION), PhpTokenTypes.tsMODIFIERS)
    );

  public HalsteadMetric(double complexityThreshold) {
    myComplexityThreshold = complexityThreshold;
  }

  public void registerOperator(@Nullable PsiElement operator) {
    if (operator != null) {
      // Keyed by source text, so two `+` tokens count as one distinct operator.
      myOperators.add(operator.getText());
    }
  }

  public void registerOperand(@Nullable PsiElement operand) {
    if (operand != null) {
      myOperands.add(operand.getText());
      myNumberOfOperands += 1;
    }
  }

  private int getNumDistinctOperands() {
    return myOperands.size();
  }

  private int getNumDistinctOperators() {
    return myOperators.size();
  }

  public double calculateComplexity() {
    int totalOperands = myNumberOfOperands;
    int distinctOperators = getNumDistinctOperators();
    int distinctOperands = getNumDistinctOperands();

    // Zero distinct operands returns 0 rather than dividing by zero; 4 distinct operators, 10
    // operands and 5 distinct operands give (4/2)*(10/5) = 4.0.
    return distinctOperands == 0 ? 0 : (distinctOperators / 2d) * ((double)totalOperands / distinctOperands);
  }


  @NotNull
  public PhpRecursiveElementWalkingVisitor getHalsteadVisitor() {
    return new PhpRecursiveElementWalkingVisitor() {

      private void stopIfThresholdReached() {
        // Strictly greater, so a value equal to the threshold lets the walk go on.
        if (calculateComplexity() > myComplexityThreshold) {
          stopWalking();
        }
      }

      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Matched by node element type, so only tokens of the considered kinds are registered as
        // operators.
        if (myTokensToConsider.contains(element.getNode().getElementType())) {
          registerOperator(element);
        }
        stopIfThresholdReached();
        super.visitElement(element);
      }

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        PsiElement leftOperand = assignmentExpression.getVariable();
        registerOperand(leftOperand);
        stopIfThresholdReached();
        super.visitPhpAssignmentExpression(assignmentExpression);
      }

      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        PsiElement leftOperand = expression.getLeftOperand();
        registerOperand(leftOperand);
        stopIfThresholdReached();

        super.visitPhpBinaryExpression(expression);
      }

      @Override
      public void visitPhpUnaryExpression(UnaryExpression expr) {
        registerOperand(expr.getValue());
        stopIfThresholdReached();
        super.visitPhpUnaryExpression(expr);
      }

      @Override
      public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
        registerOperand(expression.getVariable());
        stopIfThresholdReached();
        super.visitPhpSelfAssignmentExpression(expression);
      }

      @Override
      public void visitPhpExpression(PhpExpression expression) {
        // Any expression reaching this callback is registered as an operand itself, adding to the
        // total as well as to the distinct texts.
        registerOperand(expression);
        stopIfThresholdReached();
        super.visitPhpExpression(expression);
      }

      @Override
      public void visitPhpReturn(PhpReturn returnStatement) {
        final PsiElement argument = returnStatement.getArgument();
        registerOperand(argument);
        stopIfThresholdReached();
        super.visitPhpReturn(returnStatement);
      }
    };
  }
}
