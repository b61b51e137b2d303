// Stand-in for the IDE platform's SyntaxTraverser: walks PSI trees (here: the sibling and parent chains).
package com.intellij.psi;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SyntaxTraverser {
  private static final Api PSI_API = new Api();

  private SyntaxTraverser() { }

  public static @NotNull Api psiApi() { return PSI_API; }

  public static final class Api {
    /** The element and the siblings that follow it. */
    public @NotNull JBIterable<PsiElement> siblings(@Nullable PsiElement element) {
      return JBIterable.generate(element, PsiElement::getNextSibling);
    }

    /** The element and its parents up to the file. */
    public @NotNull JBIterable<PsiElement> parents(@Nullable PsiElement element) {
      return JBIterable.generate(element, e -> e instanceof PsiFile ? null : e.getParent());
    }
  }
}
