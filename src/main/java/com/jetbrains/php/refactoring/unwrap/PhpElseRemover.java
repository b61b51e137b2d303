/*
 * Removes an else branch outright, discarding its body rather than moving it out. It applies to
 * any Else node. The only edit doUnwrap makes is deleting that node through the context.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.Else;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpElseRemover extends PhpUnwrapper {
  public PhpElseRemover() {
    super(PhpBundle.message("remove.else"));
  }

  @Override
  public boolean isApplicableTo(@NotNull PsiElement e) {
    return e instanceof Else;
  }

  @Override
  protected void doUnwrap(PsiElement element, Context context) throws IncorrectOperationException {
    context.delete(element);
  }

  @Override
  @Nullable
  public IElementType getClosingElementType() {
    // Lets the endif keyword of an alternative-syntax if be recognized as closing the construct.
    return PhpTokenTypes.kwENDIF;
  }
}
