/*
 * Unwraps a do-while statement, matching only DoWhile nodes and leaving the extraction itself to
 * the base unwrapper.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.DoWhile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDoWhileUnwrapper extends PhpUnwrapper {
  public PhpDoWhileUnwrapper() {
    super(PhpBundle.message("unwrap.dowhile"));
  }

  @Override
  @Nullable
  public IElementType getClosingElementType() {
    // Null because a do-while has no alternative-syntax closing keyword to treat as its end.
    return null;
  }

  @Override
  public boolean isApplicableTo(@NotNull PsiElement e) {
    return e instanceof DoWhile;
  }
}
