// Stand-in for the IDE platform regexp plug-in's RegExpClassImpl: a character class "[...]" and its items.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import org.intellij.lang.regexp.RegExpTT;
import org.intellij.lang.regexp.psi.RegExpClass;
import org.intellij.lang.regexp.psi.RegExpClassElement;
import org.intellij.lang.regexp.psi.RegExpElementVisitor;
import org.jetbrains.annotations.NotNull;

public class RegExpClassImpl extends RegExpElementImpl implements RegExpClass {
  public RegExpClassImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public boolean isNegated() {
    ASTNode second = getNode().getFirstChildNode().getTreeNext();
    return second != null && second.getElementType() == RegExpTT.CARET;
  }

  @Override
  public RegExpClassElement @NotNull [] getElements() { return children(RegExpClassElement.class).toArray(new RegExpClassElement[0]); }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RegExpElementVisitor regExpVisitor) regExpVisitor.visitRegExpClass(this);
    else super.accept(visitor);
  }
}
