/*
 * Unwraps a foreach loop, matching only ForeachStatement nodes and leaving the extraction to the
 * base unwrapper, with endforeach recognized as the closing keyword.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class  PhpForeachUnwrapper extends PhpUnwrapper {


  public PhpForeachUnwrapper() {
    super(PhpBundle.message("unwrap.foreach"));
  }

  public boolean isApplicableTo(@NotNull PsiElement e) {
    return e instanceof ForeachStatement;
  }

  @Override
  @Nullable
  public IElementType getClosingElementType() {
    // Lets the endforeach of `foreach (...): ... endforeach;` end the loop body.
    return PhpTokenTypes.kwENDFOREACH;
  }
}
