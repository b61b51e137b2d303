/*
 * Computes the cyclomatic complexity of a walked PHP tree using a counter that starts at one. Each
 * branching construct raises the counter before `super` descends into it, so nested constructs are
 * counted as the walk reaches them. Most constructs add one: `if`, `elseif`, loops, `catch`,
 * ternaries, logical and null-coalescing binary operators, `??=` and null-safe dereferences. A
 * `switch` adds its case count, and a `match` adds its arm count plus one when it has a default
 * arm. Callers read `getValue` after the walk and call `reset` before reusing the visitor.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.architecture.complexityMetrics.PhpRecursiveElementWalkingVisitor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.While;

public class CyclomaticComplexityVisitor extends PhpRecursiveElementWalkingVisitor {
  /**
   * Cap that stops the walk once reached; the counter can still pass it, because one `switch` or
   * `match` adds several at once (98 plus a five-case switch gives 103).
   */
  private static final int STRICT_LIMIT = 100;
  /**
   * Complexity value; starts at one and grows with each branching construct.
   */
  private Ref<Integer> myCounter = new Ref<>(1);

  @Override
  public void visitPhpIf(If ifStatement) {
    increaseValueOrStop();
    super.visitPhpIf(ifStatement);
  }

  @Override
  public void visitPhpForeach(ForeachStatement foreach) {
    increaseValueOrStop();
    super.visitPhpForeach(foreach);
  }

  @Override
  public void visitPhpElseIf(ElseIf elseIfStatement) {
    increaseValueOrStop();
    super.visitPhpElseIf(elseIfStatement);
  }

  @Override
  public void visitPhpWhile(While whileStatement) {
    increaseValueOrStop();
    super.visitPhpWhile(whileStatement);
  }

  @Override
  public void visitPhpDoWhile(DoWhile doWhileStatement) {
    increaseValueOrStop();
    super.visitPhpDoWhile(doWhileStatement);
  }

  @Override
  public void visitPhpFor(For forStatement) {
    increaseValueOrStop();
    super.visitPhpFor(forStatement);
  }

  @Override
  public void visitPhpSwitch(PhpSwitch switchStatement) {
    // One per case returned by `getAllCases`, so a switch with three cases adds three.
    increaseValueOrStop(switchStatement.getAllCases().length);
    super.visitPhpSwitch(switchStatement);
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    if (matchExpression.getDefaultMatchArm() != null) { //do not increase value for match arms without default arm
      increaseValueOrStop();
    }
    increaseValueOrStop(matchExpression.getMatchArms().size());
    super.visitPhpMatchExpression(matchExpression);
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    PsiElement expressionOperation = expression.getOperation();
    // Each logical or `??` operator node adds one, so `$a && $b || $c`, which holds two binary
    // expressions, adds two.
    if (PhpPsiUtil.isOfType(expressionOperation, PhpTokenTypes.tsLOGICAL_OPS) || PhpPsiUtil.isOfType(expressionOperation, PhpTokenTypes.opCOALESCE)) {
      increaseValueOrStop();
    }
    super.visitPhpBinaryExpression(expression);
  }

  @Override
  public void visitPhpTernaryExpression(TernaryExpression expression) {
    increaseValueOrStop();
    super.visitPhpTernaryExpression(expression);
  }

  @Override
  public void visitPhpFieldReference(FieldReference fieldReference) {
    // Only the null-safe form `?->` branches; a plain `->` access adds nothing.
    if (fieldReference.hasNullSafeDereference()) {
      increaseValueOrStop();
    }
    super.visitPhpFieldReference(fieldReference);
  }

  @Override
  public void visitPhpMethodReference(MethodReference reference) {
    if (reference.hasNullSafeDereference()) {
      increaseValueOrStop();
    }
    super.visitPhpMethodReference(reference);
  }

  @Override
  public void visitPhpCatch(Catch phpCatch) {
    increaseValueOrStop();
    super.visitPhpCatch(phpCatch);
  }

  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
    // `??=` branches like `??` and counts the same; other compound assignments such as `+=` add
    // nothing.
    if (PhpPsiUtil.isOfType(expression.getOperation(), PhpTokenTypes.opCOALESCE_ASGN)) {
      increaseValueOrStop();
    }
    super.visitPhpSelfAssignmentExpression(expression);
  }

  private void increaseValueOrStop() {
    increaseValueOrStop(1);
  }

  private void increaseValueOrStop(int value) {
    // The check runs before adding, so the increment that finds the counter already at the limit
    // is dropped and the walk ends instead.
    if (myCounter.get() >= STRICT_LIMIT) {
      stopWalking();
    }
    else {
      myCounter.set(myCounter.get() + value);
    }
  }

  public int getValue() {
    return myCounter.get();
  }

  public void reset() {
    // A fresh holder puts the value back at one, ready for the next walk.
    myCounter = new Ref<>(1);
  }
}
