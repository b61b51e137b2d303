package com.jetbrains.twig.elements;

import com.intellij.lang.ASTNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An array literal, "[a, 'b']"; its entries are array values.
 */
public class TwigArrayLiteral extends TwigCompositeElement {
  public TwigArrayLiteral(@NotNull ASTNode node) {
    super(node);
  }

  public @NotNull List<TwigArrayValue> getArrayValues() {
    // Only direct children are returned, in source order, in an unmodifiable list.
    return List.of(findChildrenByClass(TwigArrayValue.class));
  }
}
