// Stand-in for the IDE platform regexp plug-in's RegExpBoundaryImpl: "^", "$" or an escaped boundary such as "\b".
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpBoundary;
import org.jetbrains.annotations.NotNull;

public class RegExpBoundaryImpl extends RegExpElementImpl implements RegExpBoundary {
  public RegExpBoundaryImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @NotNull Type getType() {
    String text = getText();
    if (text.equals("^")) return Type.LINE_START;
    if (text.equals("$")) return Type.LINE_END;
    return switch (text.charAt(1)) {
      case 'b' -> Type.WORD;
      case 'B' -> Type.NON_WORD;
      case 'A' -> Type.BEGIN;
      case 'z' -> Type.END;
      case 'Z' -> Type.END_NO_LINE_TERMINATOR;
      default -> Type.PREVIOUS_MATCH;
    };
  }
}
