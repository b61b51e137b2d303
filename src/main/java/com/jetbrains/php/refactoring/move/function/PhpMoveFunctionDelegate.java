/*
 * Lets the user move a selection of free-standing PHP functions into a class and starts the move.
 * canMove accepts a selection only if every element is a named function, not a method or closure.
 * doMove opens the class-picking dialog and hands the functions and the chosen class to
 * PhpMoveFunctionProcessor. It records start, finish and cancel events under one statistics id.
 */
package com.jetbrains.php.refactoring.move.function;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.move.PhpMoveDelegateBase;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;

import java.util.Collection;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveFunctionDelegate extends PhpMoveDelegateBase {
  /**
   * The same id is passed to every statistics trigger in doMove, so the start, finish and cancel
   * events of one move are grouped together.
   */
  public static final String MOVE_FUNCTION_ID = "move.function";

  @Override
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
    // A single element that cannot be moved rejects the whole selection.
    for (PsiElement element : elements) {
      if (!canMoveElement(element)) {
        return false;
      }
    }

    // With no target container the check stops here, because the class is picked later in the
    // dialog; otherwise the base class decides.
    return targetContainer == null || super.canMove(elements, targetContainer, reference);
  }

  @Override
  public String getRefactoringName() {
    return getRefactoringNameText();
  }

  @Override
  public boolean isValidTarget(@Nullable PsiElement targetElement, PsiElement[] sources) {
    // Only named classes are accepted, since the rewritten references are written with the class
    // name; a null, a non-class or an anonymous class is refused.
    return targetElement instanceof PhpClass && !((PhpClass)targetElement).isAnonymous();
  }

  @Override
  public void doMove(Project project,
                     PsiElement[] elements,
                     @Nullable PsiElement targetContainer,
                     @Nullable MoveCallback callback) {
    // An empty selection does nothing; only the first element is passed to the read-only check.
    if (elements.length == 0 || !CommonRefactoringUtil.checkReadOnlyStatus(project, elements[0])) return;

    Collection<Function> functions = StreamEx.of(elements)
      .select(Function.class)
      .collect(Collectors.toList());

    // Mixed selections are dropped: two functions plus a class give a size of 2 against 3
    // elements, and the method returns before any event is recorded.
    if (functions.isEmpty() || functions.size() != elements.length) return;

    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringStarted(project, MOVE_FUNCTION_ID);

    PhpMoveFunctionToClassDialog dialog = new PhpMoveFunctionToClassDialog(functions);
    // If OK is pressed but no class was chosen, neither a finish nor a cancel event is recorded.
    if (dialog.showAndGet()) {
      PhpClass targetClass = dialog.getTargetClass();
      if (targetClass != null) {
        new PhpMoveFunctionProcessor(functions, targetClass).run();
        PhpMoveRefactoringUsageCollector.triggerMoveRefactoringFinished(project, MOVE_FUNCTION_ID);
      }
    }
    else {
      PhpMoveRefactoringUsageCollector.triggerMoveRefactoringCancelled(project, MOVE_FUNCTION_ID);
    }
  }

  private static boolean canMoveElement(@Nullable PsiElement element) {
    // Accepts only named free-standing functions by ruling out methods and closures.
    return element instanceof Function && !(element instanceof Method) && !((Function)element).isClosure();
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Title) @Nullable String getActionName(PsiElement @NotNull [] elements) {
    return PhpBundle.message("refactoring.move.function.action.name");
  }

  @Nls
  public static String getRefactoringNameText() {
    return PhpBundle.message("refactoring.move.function.title");
  }
}
