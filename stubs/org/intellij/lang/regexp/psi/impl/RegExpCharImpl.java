// Stand-in for the IDE platform regexp plug-in's RegExpCharImpl: one character, plain or escaped.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.RegExpTT;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.jetbrains.annotations.NotNull;

public class RegExpCharImpl extends RegExpElementImpl implements RegExpChar {
  public RegExpCharImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public int getValue() {
    String text = getText();
    var type = getNode().getFirstChildNode().getElementType();
    if (type == RegExpTT.CHARACTER || type == RegExpTT.MINUS) return text.codePointAt(0);
    if (type == RegExpTT.ESC_CHARACTER) return text.codePointAt(1);
    if (type == RegExpTT.ESC_CTRL_CHARACTER) {
      return switch (text.charAt(1)) {
        case 'n' -> '\n';
        case 't' -> '\t';
        case 'r' -> '\r';
        case 'f' -> '\f';
        case 'e' -> 27;
        case 'a' -> 7;
        default -> text.length() > 2 ? Character.toUpperCase(text.charAt(2)) ^ 64 : -1;
      };
    }
    String digits = type == RegExpTT.HEX_CHAR ? text.substring(2).replace("{", "").replace("}", "") : text.substring(1);
    try {
      return digits.isEmpty() ? 0 : Integer.parseInt(digits, type == RegExpTT.HEX_CHAR ? 16 : 8);
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }
}
