// Stand-in for the IDE platform's ElementTypePattern: tests on PSI element types.
package com.intellij.patterns;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class ElementTypePattern extends ObjectPattern<IElementType, ElementTypePattern> {
  protected ElementTypePattern() {
    super(IElementType.class);
  }

  public @NotNull ElementTypePattern tokenSet(@NotNull TokenSet set) {
    return withTest("tokenSet", (type, context) -> set.contains(type));
  }
}
