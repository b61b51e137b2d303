package com.jetbrains.php.architecture.complexityMetrics.quickFixes.moveMethod;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.refactoring.move.member.instance.PhpMoveInstanceMethodToPredefinedTargetClassDialog;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Moves a method that uses another class's data more than its own to that class: the move dialog
 * opens with the parameter or field of that class chosen as the target.
 */
public class PhpMoveMethodQuickFix implements LocalQuickFix {
  private final @NotNull Method myMethod;
  private final @NotNull PhpNamedElement myVariable;
  private final @NotNull List<? extends PhpNamedElement> myCandidates;

  public PhpMoveMethodQuickFix(@NotNull Method method, @NotNull PhpNamedElement variable, @NotNull List<? extends PhpNamedElement> candidates) {
    myMethod = method;
    myVariable = variable;
    myCandidates = candidates;
  }

  @Override
  public @NotNull String getFamilyName() {
    return PhpArchitectureBundle.message("quickfix.php.move.method");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The descriptor is unused, so runFix can also be called directly without one.
    runFix();
  }

  /**
   * Opens the move dialog with the target chosen; the move runs when the dialog is confirmed.
   */
  public void runFix() {
    // The method or variable may have been removed or changed since the problem was reported, and
    // then nothing opens.
    if (!myMethod.isValid() || !myVariable.isValid()) return;
    // The dialog lists myCandidates as targets, with myVariable already chosen.
    new PhpMoveInstanceMethodToPredefinedTargetClassDialog(myMethod, myCandidates, false).preselectVariable(myVariable).show();
  }

  @Override
  public boolean startInWriteAction() {
    // The fix opens a modal dialog, which cannot be shown inside a write action.
    return false;
  }
}
