package com.jetbrains.php.wordpress.hooks.findUsages;

import com.intellij.model.Symbol;
import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.model.psi.PsiSymbolReference;
import com.intellij.model.psi.PsiSymbolReferenceHints;
import com.intellij.model.psi.PsiSymbolReferenceProvider;
import com.intellij.model.search.SearchRequest;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.wordpress.hooks.WPHookUtils;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * A provider for {@link PsiSymbolReference}s of hooks.
 */
public final class WPHookPsiSymbolReferenceProvider implements PsiSymbolReferenceProvider {

  /**
   * Returns a reference to the hook symbol when the element is a hook name in a hook invocation.
   */
  @Override
  public @NotNull Collection<? extends @NotNull PsiSymbolReference> getReferences(@NotNull PsiExternalReferenceHost element,
                                                                                  @NotNull PsiSymbolReferenceHints hints) {
    // return reference when the element is a hook name in an invocation, e.g.: do_action('wp_init', ...)
    if (WPHookUtils.isHookInvocation(element)) {
      // The cast requires isHookInvocation to accept only string literals. Each call wraps the
      // literal in a new symbol.
      return Collections.singletonList(new WPHookSymbolReference(new WPHookSymbol((StringLiteralExpression)element)));
    }
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public Collection<? extends @NotNull SearchRequest> getSearchRequests(@NotNull Project project, @NotNull Symbol target) {
    // Returns nothing for every target, hook or not, so this provider adds no search requests of
    // its own.
    return Collections.emptyList();
  }
}
