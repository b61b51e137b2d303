// Stand-in for the IDE platform's SmartPsiFileRange: a pointer to a text range of a file.
package com.intellij.psi;

public interface SmartPsiFileRange extends SmartPsiElementPointer<PsiFile> {
}
