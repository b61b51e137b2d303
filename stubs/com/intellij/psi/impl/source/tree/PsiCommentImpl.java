// Stand-in for the IDE platform's PsiCommentImpl.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PsiCommentImpl extends LeafPsiElement implements PsiComment {
  public PsiCommentImpl(@NotNull IElementType type, @NotNull CharSequence text) { super(type, text); }

  @Override public @NotNull IElementType getTokenType() { return getElementType(); }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitComment(this); }
}
