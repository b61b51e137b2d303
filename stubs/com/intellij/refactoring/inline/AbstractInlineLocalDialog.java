// Stand-in for the IDE platform's AbstractInlineLocalDialog: the inline options of a local variable.
package com.intellij.refactoring.inline;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractInlineLocalDialog extends InlineOptionsDialog {
  private final int myOccurrencesCount;

  protected AbstractInlineLocalDialog(@NotNull Project project, PsiElement variable, PsiElement refExpr, int occurrencesCount) {
    super(project, true, variable);
    myOccurrencesCount = occurrencesCount;
    myInvokedOnReference = refExpr != null;
  }

  public int getOccurrencesCount() {
    return myOccurrencesCount;
  }
}
