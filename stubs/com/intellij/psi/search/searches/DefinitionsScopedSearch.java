// Stand-in for the IDE platform's DefinitionsScopedSearch: finds the definitions (implementations) of an element through the
// definitionsScopedSearch extensions.
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefinitionsScopedSearch {
  public static final ExtensionPointName<QueryExecutor<PsiElement, SearchParameters>> EP_NAME =
    ExtensionPointName.create("com.intellij.definitionsScopedSearch");

  private DefinitionsScopedSearch() { }

  public static @NotNull Query<PsiElement> search(@NotNull PsiElement definitionsOf) {
    return search(definitionsOf, null, true);
  }

  public static @NotNull Query<PsiElement> search(@NotNull PsiElement definitionsOf, @Nullable SearchScope searchScope, boolean checkDeep) {
    SearchParameters parameters = new SearchParameters(definitionsOf, searchScope, checkDeep);
    return processor -> {
      for (QueryExecutor<PsiElement, SearchParameters> executor : EP_NAME.getExtensionList()) {
        if (!executor.execute(parameters, processor)) return false;
      }
      return true;
    };
  }

  public static class SearchParameters {
    private final PsiElement myElement;
    private final SearchScope myScope;
    private final boolean myCheckDeep;

    public SearchParameters(@NotNull PsiElement element) {
      this(element, null, true);
    }

    public SearchParameters(@NotNull PsiElement element, @Nullable SearchScope scope, boolean checkDeep) {
      myElement = element;
      myScope = scope;
      myCheckDeep = checkDeep;
    }

    public @NotNull PsiElement getElement() {
      return myElement;
    }

    public boolean isCheckDeep() {
      return myCheckDeep;
    }

    public @NotNull Project getProject() {
      return myElement.getProject();
    }

    public @NotNull SearchScope getScope() {
      return myScope != null ? myScope : GlobalSearchScope.allScope(getProject());
    }
  }
}
