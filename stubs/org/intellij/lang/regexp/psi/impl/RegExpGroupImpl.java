// Stand-in for the IDE platform regexp plug-in's RegExpGroupImpl: a group "(...)", named, non-capturing, a look-around or with options.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.jetbrains.annotations.NotNull;

public class RegExpGroupImpl extends RegExpElementImpl implements RegExpGroup, org.intellij.lang.regexp.psi.RegExpAtom {
  public RegExpGroupImpl(@NotNull ASTNode node) { super(node); }
}
