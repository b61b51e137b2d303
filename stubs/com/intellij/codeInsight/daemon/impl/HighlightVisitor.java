// Stand-in for the IDE platform's HighlightVisitor: a visitor that adds highlights to a file while it is analysed.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface HighlightVisitor {
  boolean suitableForFile(@NotNull PsiFile file);

  void visit(@NotNull PsiElement element);

  /** Runs the analysis of the file (the action visits its elements); false when it could not run. */
  default boolean analyze(@NotNull PsiFile file, boolean updateWholeFile, @NotNull Runnable action) {
    action.run();
    return true;
  }

  @NotNull HighlightVisitor clone();
}
