// Stand-in for the IDE platform's PsiWhiteSpaceImpl: a white space leaf, in the language of the element around it.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;

public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public PsiWhiteSpaceImpl(@NotNull CharSequence text) { super(TokenType.WHITE_SPACE, text); }

  /** White space is in the language of the element around it. */
  @Override public @NotNull com.intellij.lang.Language getLanguage() {
    com.intellij.psi.PsiElement parent = getParent();
    return parent != null ? parent.getLanguage() : super.getLanguage();
  }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitWhiteSpace(this); }
}
