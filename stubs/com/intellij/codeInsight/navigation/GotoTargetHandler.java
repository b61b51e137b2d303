// Stand-in for the IDE platform's GotoTargetHandler: the go-to action that offers the targets found at the caret.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public abstract class GotoTargetHandler {
  /** The source element and the targets found for it. */
  public static class GotoData {
    public final @NotNull PsiElement source;
    public PsiElement[] targets;

    public GotoData(@NotNull PsiElement source, PsiElement @NotNull [] targets) {
      this.source = source;
      this.targets = targets;
    }

    /** Whether the named targets do not all have the same name. */
    public boolean hasDifferentNames() {
      Set<String> names = new HashSet<>();
      for (PsiElement target : targets) {
        if (target instanceof PsiNamedElement) names.add(((PsiNamedElement)target).getName());
      }
      return names.size() > 1;
    }
  }
}
