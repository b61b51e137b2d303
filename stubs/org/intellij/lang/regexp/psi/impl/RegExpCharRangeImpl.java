// Stand-in for the IDE platform regexp plug-in's RegExpCharRangeImpl: a range "a-z" of a class.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpCharRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class RegExpCharRangeImpl extends RegExpElementImpl implements RegExpCharRange {
  public RegExpCharRangeImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @NotNull RegExpChar getFrom() { return children(RegExpChar.class).get(0); }

  @Override
  public @Nullable RegExpChar getTo() {
    List<RegExpChar> chars = children(RegExpChar.class);
    return chars.size() > 1 ? chars.get(1) : null;
  }
}
