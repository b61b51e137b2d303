package com.jetbrains.twig.elements;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.jetbrains.twig.TwigTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Twig PSI element over its AST node; a tag is named by its tag name.
 */
public class TwigCompositeElement extends ASTWrapperPsiElement {
  public TwigCompositeElement(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable String getName() {
    // Only a direct TAG_NAME child names the element, so an element without one returns null.
    ASTNode name = getNode().findChildByType(TwigTokenTypes.TAG_NAME);
    return name == null ? null : name.getText();
  }

  @Override
  public String toString() {
    // This returns the name of the element type, as shown in PSI tree dumps.
    return getNode().getElementType().toString();
  }
}
