/*
 * Resolves a hook-name element to the places where that hook is registered. Resolving walks each
 * usage of the same hook that WPHookUtils reports, keeps those it classes as registrations, and
 * wraps each one as a new WPHookSymbol.
 */
package com.jetbrains.php.wordpress.hooks.findUsages;

import com.intellij.model.Symbol;
import com.intellij.model.psi.PsiSymbolReference;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.wordpress.hooks.WPHookUtils;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class WPHookSymbolReference implements PsiSymbolReference {
  private final WPHookSymbol mySymbol;

  public WPHookSymbolReference(WPHookSymbol symbol) {
    mySymbol = symbol;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return mySymbol.getElement();
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    // The range is relative to the element, so a 12-character hook name gives 0..12, covering the
    // whole name.
    return TextRange.create(0, mySymbol.getElement().getTextLength());
  }

  @Override
  public @NotNull Collection<? extends Symbol> resolveReference() {
    // The list holds only registrations, so calls of the hook never appear as resolve targets.
    return WPHookUtils.getHookUsages(mySymbol.getElement())
      .filter(sle -> WPHookUtils.isRegistration(sle))
      .map(sle -> new WPHookSymbol(sle))
      .collect(Collectors.toList());
  }
}
