// Stand-in for the IDE platform regexp plug-in's RegExpPropertyImpl: a property class "\pL", "\p{Lu}" or "\P{...}".
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpProperty;
import org.jetbrains.annotations.NotNull;

public class RegExpPropertyImpl extends RegExpElementImpl implements RegExpProperty {
  public RegExpPropertyImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public boolean isNegated() { return getText().startsWith("\\P") != getText().startsWith("\\p{^"); }
}
