/*
 * Runs the move refactoring that takes file-level constants into a class. canMove accepts only
 * selections made wholly of constants. doMove checks write access and that every value may serve
 * as a class constant, then asks the dialog for a target class and runs the processor on it. Along
 * the way it reports start, finish or cancel to usage statistics. tryToMove stops early with an
 * error hint when a single constant has a disallowed value.
 */
package com.jetbrains.php.refactoring.move.constant;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.move.PhpMoveDelegateBase;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;

import java.util.Collection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveFileConstantDelegate extends PhpMoveDelegateBase {

  /**
   * Identifier sent with every statistics event of this refactoring.
   */
  public static final String MOVE_FILE_CONSTANT_ID = "move.file.constant";

  @Override
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
    // One non-constant rejects the whole selection; an empty array passes this loop.
    for (PsiElement element : elements) {
      if (!(element instanceof Constant)) {
        return false;
      }
    }

    // Without a target container the element check alone decides; with one, the base class must
    // agree too.
    return targetContainer == null || super.canMove(elements, targetContainer, reference);
  }

  @Override
  public String getRefactoringName() {
    return getRefactoringNameText();
  }

  @Override
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    // Read-only status is checked on the first element; an empty selection returns before any
    // dialog.
    if (elements.length == 0 || !CommonRefactoringUtil.checkReadOnlyStatus(project, elements[0])) {
      return;
    }
    final Collection<Constant> constants = StreamEx.of(elements)
      .select(Constant.class)
      .toList();

    // A mixed selection, e.g. two constants and one function, aborts silently.
    if (constants.isEmpty() || constants.size() != elements.length) {
      return;
    }

    // The first disallowed value shows a hint (with no editor) and cancels the whole move.
    for (Constant constant : constants) {
      if (!checkHasAllowedConstantValue(project, constant, null)) {
        return;
      }
    }

    // The start is counted only after every check has passed.
    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringStarted(project, MOVE_FILE_CONSTANT_ID);

    final PhpMoveFileConstantDialog dialog = new PhpMoveFileConstantDialog(constants);
    if (dialog.showAndGet()) {
      final PhpClass clazz = dialog.getTargetClass();
      // A confirmed dialog with no target class runs nothing and records neither finish nor
      // cancel.
      if (clazz != null) {
        new PhpMoveFileConstantProcessor(constants, clazz).run();
        PhpMoveRefactoringUsageCollector.triggerMoveRefactoringFinished(project, MOVE_FILE_CONSTANT_ID);
      }
    }
    else {
      PhpMoveRefactoringUsageCollector.triggerMoveRefactoringCancelled(project, MOVE_FILE_CONSTANT_ID);
    }
  }

  @Override
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, @Nullable PsiReference reference, Editor editor) {
    // Returning true marks the action as handled after the error hint, so super is not reached.
    if (element instanceof Constant && !checkHasAllowedConstantValue(project, (Constant)element, editor)) {
      return true;
    }
    return super.tryToMove(element, project, dataContext, reference, editor);
  }

  public static boolean checkHasAllowedConstantValue(@NotNull Project project, @NotNull Constant constant, @Nullable Editor editor) {
    final PsiElement value = constant.getValue();
    // A constant with no value passes; a `new` expression is rejected even if the general validity
    // check allows it.
    if (value != null && (!PhpCodeValidationUtil.isAllowedAsConstantValue(value) || value instanceof NewExpression)) {
      CommonRefactoringUtil.showErrorHint(project, editor, getNotAllowedConstantValueMessage(), getRefactoringNameText(), null);
      return false;
    }
    return true;
  }

  @Nls
  private static String getNotAllowedConstantValueMessage() {
    return PhpBundle.message("annotation.expression.is.not.allowed.as.class.constant.value");
  }

  @Nls(capitalization = Nls.Capitalization.Title)
  public @Nullable String getActionName(PsiElement @NotNull [] elements) {
    return PhpBundle.message("refactoring.move.constant.action.name");
  }

  @Nls
  public static String getRefactoringNameText() {
    return PhpBundle.message("refactoring.move.constant.title");
  }
}
