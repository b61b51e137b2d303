// Stand-in for the IDE platform regexp plug-in's RegExpBackrefImpl: a back reference "\1".
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpBackref;
import org.jetbrains.annotations.NotNull;

public class RegExpBackrefImpl extends RegExpElementImpl implements RegExpBackref {
  public RegExpBackrefImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public int getIndex() { return Integer.parseInt(getText().substring(1)); }
}
