// Stand-in for the IDE platform regexp plug-in's RegExpPatternImpl: a pattern, its branches separated by "|".
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpBranch;
import org.intellij.lang.regexp.psi.RegExpPattern;
import org.jetbrains.annotations.NotNull;

public class RegExpPatternImpl extends RegExpElementImpl implements RegExpPattern {
  public RegExpPatternImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public RegExpBranch @NotNull [] getBranches() { return children(RegExpBranch.class).toArray(new RegExpBranch[0]); }
}
