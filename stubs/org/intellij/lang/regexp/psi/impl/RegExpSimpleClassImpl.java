// Stand-in for the IDE platform regexp plug-in's RegExpSimpleClassImpl: "." or a shorthand class such as "\d".
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpSimpleClass;
import org.jetbrains.annotations.NotNull;

public class RegExpSimpleClassImpl extends RegExpElementImpl implements RegExpSimpleClass {
  public RegExpSimpleClassImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @NotNull Kind getKind() {
    String text = getText();
    if (text.equals(".")) return Kind.ANY;
    return switch (text.charAt(1)) {
      case 'd' -> Kind.DIGIT;
      case 'D' -> Kind.NON_DIGIT;
      case 'w' -> Kind.WORD;
      case 'W' -> Kind.NON_WORD;
      case 's' -> Kind.SPACE;
      case 'S' -> Kind.NON_SPACE;
      case 'h' -> Kind.HORIZONTAL_SPACE;
      case 'H' -> Kind.NON_HORIZONTAL_SPACE;
      case 'v' -> Kind.VERTICAL_SPACE;
      default -> Kind.NON_VERTICAL_SPACE;
    };
  }
}
