// Stand-in for the IDE platform's PsiSymbolReferenceProvider: gives symbol references in a host element and the searches that find them (com.intellij.psi.symbolReferenceProvider).
package com.intellij.model.psi;

import com.intellij.model.Symbol;
import com.intellij.model.search.SearchRequest;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface PsiSymbolReferenceProvider {
  @NotNull Collection<? extends @NotNull PsiSymbolReference> getReferences(@NotNull PsiExternalReferenceHost element,
                                                                           @NotNull PsiSymbolReferenceHints hints);

  @NotNull Collection<? extends @NotNull SearchRequest> getSearchRequests(@NotNull Project project, @NotNull Symbol target);
}
