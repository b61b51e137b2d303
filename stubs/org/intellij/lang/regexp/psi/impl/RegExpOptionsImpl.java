// Stand-in for the IDE platform regexp plug-in's RegExpOptionsImpl: the letters turned on (or, after "-", off) by an option group.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpOptions;
import org.jetbrains.annotations.NotNull;

public class RegExpOptionsImpl extends RegExpElementImpl implements RegExpOptions {
  public RegExpOptionsImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public boolean isSet(char option) { return getText().indexOf(option) >= 0; }
}
