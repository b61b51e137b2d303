// Stand-in for the IDE platform regexp plug-in's RegExpBranchImpl: one alternative of a pattern, its atoms in order.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpAtom;
import org.intellij.lang.regexp.psi.RegExpBranch;
import org.jetbrains.annotations.NotNull;

public class RegExpBranchImpl extends RegExpElementImpl implements RegExpBranch {
  public RegExpBranchImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public RegExpAtom @NotNull [] getAtoms() { return children(RegExpAtom.class).toArray(new RegExpAtom[0]); }
}
