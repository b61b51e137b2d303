package com.jetbrains.php.wordpress.hooks.findUsages;

import com.intellij.model.Symbol;
import com.intellij.model.psi.PsiSymbolDeclaration;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a declaration of a hook. It's a PsiElement visible in the editor which, when
 * invoked, points to a certain symbol.
 */
public final class WPHookSymbolDeclaration implements PsiSymbolDeclaration {
  private final StringLiteralExpression myElement;

  public WPHookSymbolDeclaration(StringLiteralExpression element) {myElement = element;}


  @Override
  public @NotNull PsiElement getDeclaringElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInDeclaringElement() {
    // The range is derived from the literal's whole text length, not from any offset inside it.
    return TextRange.create(0, myElement.getTextLength());
  }

  @Override
  public @NotNull Symbol getSymbol() {
    // A new symbol is created on every call.
    return new WPHookSymbol(myElement);
  }
}
