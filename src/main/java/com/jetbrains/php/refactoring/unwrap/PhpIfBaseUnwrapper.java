/*
 * Shared base for the if-family unwrappers, using endif as the closing keyword. It widens
 * closing-element detection so that an else or elseif node also ends a branch's extracted region.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

abstract public class PhpIfBaseUnwrapper extends PhpUnwrapper {

  public PhpIfBaseUnwrapper(@Nls String description) {

    super(description);
  }

  @Nullable
  @Override
  public IElementType getClosingElementType() {
    return PhpTokenTypes.kwENDIF;
  }

  @Override
  public boolean isClosingElement(PsiElement element) {
    // In `if ($a): x(); else: y(); endif;` the first branch's body stops at the else node, not
    // only at endif.
    return super.isClosingElement(element) || isIfClosingToken(element);
  }

  private static boolean isIfClosingToken(@Nullable PsiElement element) {
    return PhpPsiUtil.isOfType(element, PhpElementTypes.ELSE) || PhpPsiUtil.isOfType(element, PhpElementTypes.ELSE_IF);
  }
}
