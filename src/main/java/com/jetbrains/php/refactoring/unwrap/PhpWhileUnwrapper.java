/*
 * Unwraps a while loop using the base class's default extraction, which keeps the body and deletes
 * the loop. Naming endwhile as the closing keyword also lets bodies written in the colon-based
 * alternative syntax be extracted.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.While;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWhileUnwrapper extends PhpUnwrapper {
  public PhpWhileUnwrapper() {
    super(PhpBundle.message("unwrap.while"));
  }

  public boolean isApplicableTo(@NotNull PsiElement e) {
    return e instanceof While;
  }

  @Override
  @Nullable
  public IElementType getClosingElementType() {
    return PhpTokenTypes.kwENDWHILE;
  }
}
