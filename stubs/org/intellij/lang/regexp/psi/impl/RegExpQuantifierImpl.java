// Stand-in for the IDE platform regexp plug-in's RegExpQuantifierImpl: the quantifier of a closure.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpQuantifier;
import org.jetbrains.annotations.NotNull;

public class RegExpQuantifierImpl extends RegExpElementImpl implements RegExpQuantifier {
  public RegExpQuantifierImpl(@NotNull ASTNode node) { super(node); }
}
