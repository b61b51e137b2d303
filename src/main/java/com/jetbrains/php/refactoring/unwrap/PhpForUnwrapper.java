/*
 * Unwraps a for loop, matching only For nodes and leaving the extraction to the base unwrapper,
 * with endfor recognized as the closing keyword.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.For;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class  PhpForUnwrapper extends PhpUnwrapper {

  public boolean isApplicableTo(@NotNull PsiElement e) {
    return e instanceof For;
  }

  public PhpForUnwrapper() {
    super(PhpBundle.message("unwrap.for"));
  }

  @Override
  @Nullable
  public IElementType getClosingElementType() {
    // Lets the endfor of `for (...): ... endfor;` be treated as the end of the loop body.
    return PhpTokenTypes.kwENDFOR;
  }
}
