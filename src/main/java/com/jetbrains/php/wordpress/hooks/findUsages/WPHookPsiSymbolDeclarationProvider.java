package com.jetbrains.php.wordpress.hooks.findUsages;

import com.intellij.model.psi.PsiSymbolDeclaration;
import com.intellij.model.psi.PsiSymbolDeclarationProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.wordpress.hooks.WPHookUtils;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * A provider for {@link PsiSymbolDeclaration}s of hooks.
 */
public final class WPHookPsiSymbolDeclarationProvider implements PsiSymbolDeclarationProvider {

  @Override
  public @NotNull Collection<? extends @NotNull PsiSymbolDeclaration> getDeclarations(@NotNull PsiElement element, int offsetInElement) {
    // return declaration when the element is a hook name in a registration, e.g.: add_action('wp_init', ...)
    if (WPHookUtils.isHookRegistration(element)) {
      // The cast requires isHookRegistration to accept only string literals. The whole literal is
      // declared whatever offsetInElement is.
      return Collections.singletonList(new WPHookSymbolDeclaration(((StringLiteralExpression)element)));
    }
    return Collections.emptyList();
  }
}
