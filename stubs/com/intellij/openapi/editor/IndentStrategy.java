// Stand-in for the IDE platform's IndentStrategy: tells whether a range of a file may be re-indented.
package com.intellij.openapi.editor;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface IndentStrategy {
  boolean canIndent(int indentationStartOffset, int indentationEndOffset, @NotNull PsiElement element);
}
