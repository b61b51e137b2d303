/*
 * Element type bound to the Twig language; debugName only labels the type, for example in debug
 * output.
 */
package com.jetbrains.twig;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class TwigElementType extends IElementType {

  public TwigElementType(@NotNull @NonNls final String debugName) {
    super(debugName, TwigLanguage.INSTANCE);
  }
}
