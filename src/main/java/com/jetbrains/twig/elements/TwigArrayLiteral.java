package com.jetbrains.twig.elements;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An array literal, "[a, 'b']"; its entries are array values.
 */
public class TwigArrayLiteral extends TwigCompositeElement {
  public TwigArrayLiteral(@NotNull ASTNode node) {
    super(node);
  }

  public TwigArrayValue @NotNull [] getValues() {
    return findChildrenByClass(TwigArrayValue.class);
  }
}
