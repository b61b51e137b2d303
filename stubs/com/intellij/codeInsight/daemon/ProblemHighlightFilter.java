// Stand-in for the IDE platform's ProblemHighlightFilter: keeps problems from being shown in some files (problemHighlightFilter).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class ProblemHighlightFilter {
  public static final ExtensionPointName<ProblemHighlightFilter> EP_NAME = ExtensionPointName.create("com.intellij.problemHighlightFilter");

  public abstract boolean shouldHighlight(@NotNull PsiFile psiFile);

  public boolean shouldProcessInBatch(@NotNull PsiFile psiFile) { return shouldHighlight(psiFile); }

  /** Whether every registered filter lets the file's problems be shown. */
  public static boolean shouldHighlightFile(@NotNull PsiFile file) {
    for (ProblemHighlightFilter filter : EP_NAME.getExtensionList()) {
      if (!filter.shouldHighlight(file)) return false;
    }
    return true;
  }
}
