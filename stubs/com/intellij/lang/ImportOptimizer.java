// Stand-in for the IDE platform's ImportOptimizer: removes and orders the imports of a file (descriptor extension lang.importOptimizer).
package com.intellij.lang;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface ImportOptimizer {
  boolean supports(@NotNull PsiFile file);

  /** Works out the changes (under a read action); the runnable applies them (under a write action). */
  @NotNull Runnable processFile(@NotNull PsiFile file);
}
