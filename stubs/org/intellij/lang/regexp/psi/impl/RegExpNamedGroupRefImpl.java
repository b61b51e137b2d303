// Stand-in for the IDE platform regexp plug-in's RegExpNamedGroupRefImpl: a reference to a named group, "\k<name>" or "(?P=name)".
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpAtom;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.jetbrains.annotations.NotNull;

public class RegExpNamedGroupRefImpl extends RegExpElementImpl implements RegExpNamedGroupRef, RegExpAtom {
  public RegExpNamedGroupRefImpl(@NotNull ASTNode node) { super(node); }
}
