package com.jetbrains.twig.elements;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * One entry of an array literal.
 */
public class TwigArrayValue extends TwigCompositeElement {
  /**
   * The parser definition creates this for ARRAY_VALUE nodes.
   */
  public TwigArrayValue(@NotNull ASTNode node) {
    super(node);
  }
}
