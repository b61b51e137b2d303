// Stand-in for the IDE platform's QuickFixWrapper: a quick fix of a problem offered as an intention at the caret.
package com.intellij.codeInspection.ex;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.QuickFix;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class QuickFixWrapper implements IntentionAction {
  private final ProblemDescriptor myDescriptor;
  private final LocalQuickFix myFix;

  private QuickFixWrapper(@NotNull ProblemDescriptor descriptor, @NotNull LocalQuickFix fix) {
    myDescriptor = descriptor;
    myFix = fix;
  }

  /** The intention that applies the problem's fix of that number. */
  public static @NotNull IntentionAction wrap(@NotNull ProblemDescriptor descriptor, int fixNumber) {
    QuickFix<?>[] fixes = descriptor.getFixes();
    if (fixes == null || fixNumber < 0 || fixNumber >= fixes.length || !(fixes[fixNumber] instanceof LocalQuickFix)) {
      throw new IllegalArgumentException("no local fix " + fixNumber + " in " + descriptor);
    }
    return new QuickFixWrapper(descriptor, (LocalQuickFix)fixes[fixNumber]);
  }

  public @NotNull LocalQuickFix getFix() { return myFix; }

  @Override
  public @NotNull String getText() { return myFix.getName(); }

  @Override
  public @NotNull String getFamilyName() { return myFix.getFamilyName(); }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = myDescriptor.getPsiElement();
    return element != null && element.isValid();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    myFix.applyFix(project, myDescriptor);
  }

  @Override
  public boolean startInWriteAction() { return myFix.startInWriteAction(); }
}
