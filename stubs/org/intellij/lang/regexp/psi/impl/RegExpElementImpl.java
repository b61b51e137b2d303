// Stand-in for the IDE platform regexp plug-in's RegExpElementImpl: the base of the PSI nodes of a parsed regular expression.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpElementVisitor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class RegExpElementImpl extends ASTWrapperPsiElement implements RegExpElement {
  public RegExpElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RegExpElementVisitor regExpVisitor) regExpVisitor.visitRegExpElement(this);
    else super.accept(visitor);
  }

  /** The child nodes of the class, in order. */
  protected <T> @NotNull List<T> children(@NotNull Class<T> type) {
    List<T> result = new ArrayList<>();
    for (PsiElement child : getChildren()) if (type.isInstance(child)) result.add(type.cast(child));
    return result;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName().replace("Impl", "") + ": <" + getText() + ">";
  }
}
