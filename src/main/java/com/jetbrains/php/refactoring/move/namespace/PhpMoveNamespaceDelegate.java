/*
 * Lets the platform's move refactoring handle a single PHP namespace. `canMove` and `doMove` both
 * accept only a one-element selection that is a `PhpNamespace`. `doMove` records a started event,
 * then opens `PhpMoveNamespaceDialog`. If the user cancels, a cancelled event is recorded.
 * Otherwise the processor built by the dialog is run with the dialog's preview choice.
 */
package com.jetbrains.php.refactoring.move.namespace;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.move.MoveCallback;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.refactoring.move.PhpMoveDelegateBase;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveNamespaceDelegate extends PhpMoveDelegateBase {
  /**
   * Action id sent to the usage collector for the start and cancel events in `doMove`.
   */
  public static final String MOVE_NAMESPACE_ID = "move.namespace";

  @Override
  public boolean canMove(final PsiElement[] elements, @Nullable final PsiElement targetContainer, @Nullable PsiReference reference) {
    if (elements.length != 1 || !(elements[0] instanceof PhpNamespace)) {
      return false;
    }
    // With no target container the namespace is always movable; with one, the base class decides.
    return targetContainer == null || super.canMove(elements, targetContainer, reference);
  }

  @Override
  public String getRefactoringName() {
    return getRefactoringNameText();
  }

  @Override
  public void doMove(final Project project, final PsiElement[] elements, @Nullable final PsiElement targetContainer, @Nullable final MoveCallback callback) {
    if (elements.length != 1 || !(elements[0] instanceof PhpNamespace)) {
      return;
    }
    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringStarted(project, MOVE_NAMESPACE_ID);
    final PhpMoveNamespaceDialog dialog = new PhpMoveNamespaceDialog(project, (PhpNamespace)elements[0], false);
    // A cancelled dialog records a cancelled event and stops; no finished event is sent from this
    // method on either path.
    if (!dialog.showAndGet()) {
      PhpMoveRefactoringUsageCollector.triggerMoveRefactoringCancelled(project, MOVE_NAMESPACE_ID);
      return;
    }

    BaseRefactoringProcessor processor = dialog.createMoveProcessor();
    // The dialog may produce no processor, in which case nothing is moved and no further event is
    // recorded here.
    if (processor != null) {
      final boolean previewUsages = dialog.isPreviewUsages();
      // The preview flag must be copied from the dialog before `run()`, since the processor
      // decides whether to show usages when it runs.
      processor.setPreviewUsages(previewUsages);
      processor.run();
    }
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Title)
  @Nullable
  public String getActionName(PsiElement @NotNull [] elements) {
    return PhpBundle.message("refactoring.move.namespace.action.name");
  }

  @Nls
  protected static String getRefactoringNameText() {
    return PhpBundle.message("refactoring.move.namespace.name");
  }
}
