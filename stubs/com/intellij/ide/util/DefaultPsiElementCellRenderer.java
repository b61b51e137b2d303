// Stand-in for the IDE platform's DefaultPsiElementCellRenderer: shows a PSI element as its name and file.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

public class DefaultPsiElementCellRenderer extends PsiElementListCellRenderer<PsiElement> {
  @Override
  public String getElementText(PsiElement element) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    return name != null ? name : element.getText();
  }

  @Override
  protected @Nullable String getContainerText(PsiElement element, String name) {
    PsiFile file = element.getContainingFile();
    return file == null || file == element ? null : "(" + file.getName() + ")";
  }
}
