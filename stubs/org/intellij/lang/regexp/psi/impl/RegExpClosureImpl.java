// Stand-in for the IDE platform regexp plug-in's RegExpClosureImpl: an atom and its quantifier.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpAtom;
import org.intellij.lang.regexp.psi.RegExpClosure;
import org.intellij.lang.regexp.psi.RegExpQuantifier;
import org.jetbrains.annotations.NotNull;

public class RegExpClosureImpl extends RegExpElementImpl implements RegExpClosure {
  public RegExpClosureImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @NotNull RegExpAtom getAtom() { return children(RegExpAtom.class).get(0); }

  @Override
  public @NotNull RegExpQuantifier getQuantifier() { return children(RegExpQuantifier.class).get(0); }
}
