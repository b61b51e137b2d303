package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression node: its type is worked out by the type inference like any typed element.
 */
public class PhpExpressionImpl extends PhpTypedElementImpl implements PhpExpression {
  public PhpExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpExpression(this);
  }

  /**
   * The expression's first PHP child: the operand of a unary expression, the array of an index
   * access, the wrapped expression.
   */
  public @Nullable PhpPsiElement getValue() {
    return getFirstPsiChild();
  }

  @Override
  public String toString() {
    // The element type's name is shown, as tree dumps list nodes.
    return getNode().getElementType().toString();
  }

  /**
   * A number literal is an int or a float; any other expression is typed by the type inference.
   */
  @Override
  public @NotNull PhpType getType() {
    return getNode().getElementType() == PhpElementTypes.NUMBER ? new PhpType().add(getNumberType()) : super.getType();
  }

  /**
   * The type of a number literal: "\\float" when it has a fraction or an exponent (in decimal), else "\\int".
   */
  public @NotNull String getNumberType() {
    // Locale.ROOT makes the prefix and exponent letters fold the same way in every locale.
    String text = getText().replace("_", "").toLowerCase(java.util.Locale.ROOT);
    boolean prefixed = text.startsWith("0x") || text.startsWith("0b") || text.startsWith("0o");
    // "1e3" and "1_000.5" give float. "0x1e3" gives int, because there the "e" is a hex digit.
    return !prefixed && (text.indexOf('.') >= 0 || text.indexOf('e') >= 0) ? PhpType._FLOAT : PhpType._INT;
  }

  /**
   * Reads a closure parameter as a template argument holds it: an optional "$name:" and the parameter's types
   * joined by "|" (types with parts in angle brackets kept whole). Gives the name (null without one) and the type.
   */
  public static @NotNull com.intellij.openapi.util.Pair<String, PhpType> getTypeFromSerializedClosureParameter(@NotNull String serialized) {
    String name = null;
    String types = serialized;
    // "$x:int|string" gives name "x" and types "int|string". Without a colon, the whole string,
    // "$" included, is read as types.
    if (serialized.startsWith("$")) {
      int colon = serialized.indexOf(':');
      if (colon > 0) {
        name = serialized.substring(1, colon);
        types = serialized.substring(colon + 1);
      }
    }
    PhpType type = new PhpType();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < types.length(); i++) {
      char c = types.charAt(i);
      // A bar inside angle brackets does not split: "array<int|string>|null" gives
      // "array<int|string>" and "null".
      if (c == '<') depth++;
      else if (c == '>') depth--;
      else if (c == '|' && depth == 0) {
        // Empty pieces, from "||" or a leading bar, are skipped.
        if (i > start) type.add(types.substring(start, i));
        start = i + 1;
      }
    }
    // The piece after the last bar, or the whole string when there is no bar.
    if (types.length() > start) type.add(types.substring(start));
    return com.intellij.openapi.util.Pair.create(name, type);
  }
}
