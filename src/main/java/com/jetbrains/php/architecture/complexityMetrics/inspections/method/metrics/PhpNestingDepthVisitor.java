/*
 * Measures the deepest nesting of code blocks reached during a walk. Entering an `if`, `for`,
 * `foreach`, `while`, `try`, `catch`, closure, class or free-standing block raises a running
 * counter. `elementFinished` lowers the counter when that same element ends. The deepest value
 * seen is kept and read through `getMaxNestingDepth`, and the walk stops once it reaches the
 * threshold (100 by default). `scopeEntered` records which elements raised the counter, so
 * finishing any other element leaves it unchanged.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.architecture.complexityMetrics.PhpRecursiveElementWalkingVisitor;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.While;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Walks through element during analysing and counts a level of execution blocks' nesting.
 */
public final class PhpNestingDepthVisitor extends PhpRecursiveElementWalkingVisitor {
  private final int myNestingThreshold;
  private int myNestingCounter = 0;
  private int myMaxNestingDepth = 0;

  public PhpNestingDepthVisitor() {
    this(100);
  }

  public PhpNestingDepthVisitor(int nestingThreshold) {
    myNestingThreshold = nestingThreshold;
  }

  private void enterScope(PsiElement element) {
    scopeEntered.add(element);
    myNestingCounter++;
    // An `if` inside a `foreach` inside an `if` brings the counter, and so the maximum, to 3.
    myMaxNestingDepth = Math.max(myMaxNestingDepth, myNestingCounter);
    // Reaching the threshold is enough: with a threshold of 3 the walk stops on entering the third
    // level.
    if (myMaxNestingDepth >= myNestingThreshold) {
      stopWalking();
    }
  }

  private void exitScope(PsiElement element) {
    // `remove` is true only for elements that raised the counter, so uncounted blocks and named
    // functions never lower it.
    if (scopeEntered.remove(element)) {
      myNestingCounter--;
    }
  }

  @Override
  public void visitPhpGroupStatement(GroupStatement groupStatement) {
    final PsiElement parent = groupStatement.getParent();
    // Blocks owned by control statements, try statements or functions are not counted,
    // because their owner already added a level or, for a named function, is the measured body;
    // free-standing blocks add one.
    if (!(parent instanceof ControlStatement) && !(parent instanceof Try) && !(parent instanceof Function)) {
      enterScope(groupStatement);
    }
    super.visitPhpGroupStatement(groupStatement);
  }

  @Override
  public void visitPhpIf(If ifStatement) {
    enterScope(ifStatement);
    super.visitPhpIf(ifStatement);
  }

  @Override
  public void visitPhpFor(For forStatement) {
    enterScope(forStatement);
    super.visitPhpFor(forStatement);
  }


  @Override
  public void visitPhpForeach(ForeachStatement foreach) {
    enterScope(foreach);
    super.visitPhpForeach(foreach);
  }


  @Override
  public void visitPhpWhile(While whileStatement) {
    enterScope(whileStatement);
    super.visitPhpWhile(whileStatement);
  }

  @Override
  public void visitPhpTry(Try tryStatement) {
    enterScope(tryStatement);
    super.visitPhpTry(tryStatement);
  }

  @Override
  public void visitPhpCatch(Catch phpCatch) {
    enterScope(phpCatch);
    super.visitPhpCatch(phpCatch);
  }

  @Override
  public void visitPhpFunction(Function function) {
    // A named function is the body being measured and adds no level; a closure nested in it adds
    // one.
    if (function.isClosure()) {
      enterScope(function);
    }
    super.visitPhpFunction(function);
  }

  @Override
  public void visitPhpClass(PhpClass clazz) {
    enterScope(clazz);
    super.visitPhpClass(clazz);
  }


  @Override
  public void elementFinished(@NotNull PsiElement element) {
    // The superclass runs first, and only then is the scope left and the counter lowered.
    super.elementFinished(element);
    exitScope(element);
  }

  private final Set<PsiElement> scopeEntered = new HashSet<>();


  public int getMaxNestingDepth() {
    return myMaxNestingDepth;
  }
}
