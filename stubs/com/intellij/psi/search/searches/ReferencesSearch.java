// Stand-in for the IDE platform's ReferencesSearch: finds the references to an element in a scope by asking
// each reference of each element there whether it refers to it.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ReferencesSearch {
  private ReferencesSearch() { }

  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final SearchScope myScope;
    private final boolean myIgnoreAccessScope;

    public SearchParameters(@NotNull PsiElement elementToSearch, @Nullable SearchScope scope, boolean ignoreAccessScope) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
    }

    public @NotNull PsiElement getElementToSearch() { return myElementToSearch; }

    public @NotNull Project getProject() { return myElementToSearch.getProject(); }

    public boolean isIgnoreAccessScope() { return myIgnoreAccessScope; }

    public @NotNull SearchScope getScopeDeterminedByUser() {
      return myScope != null ? myScope : GlobalSearchScope.allScope(getProject());
    }

    public @NotNull SearchScope getEffectiveSearchScope() { return getScopeDeterminedByUser(); }
  }

  public static @NotNull Query<PsiReference> search(@NotNull PsiElement element) {
    return search(new SearchParameters(element, null, false));
  }

  public static @NotNull Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope searchScope) {
    return search(new SearchParameters(element, searchScope, false));
  }

  public static @NotNull Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope searchScope, boolean ignoreAccessScope) {
    return search(new SearchParameters(element, searchScope, ignoreAccessScope));
  }

  public static @NotNull Query<PsiReference> search(@NotNull SearchParameters parameters) {
    return processor -> {
      PsiElement target = parameters.getElementToSearch();
      SearchScope scope = parameters.getEffectiveSearchScope();
      List<PsiElement> roots = new ArrayList<>();
      if (scope instanceof LocalSearchScope) {
        roots.addAll(List.of(((LocalSearchScope)scope).getScope()));
      }
      else {
        Project project = parameters.getProject();
        PsiFile targetFile = target.getContainingFile();
        VirtualFile targetVirtualFile = targetFile == null ? null : targetFile.getVirtualFile();
        boolean targetFileSeen = false;
        for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
          if (!scope.contains(file)) continue;
          PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          if (psiFile != null) roots.add(psiFile);
          if (file.equals(targetVirtualFile)) targetFileSeen = true;
        }
        // the file of the element itself, when it lies outside the project's folder
        if (!targetFileSeen && targetFile != null && (targetVirtualFile == null || scope.contains(targetVirtualFile))) roots.add(targetFile);
      }
      for (PsiElement root : roots) {
        if (!processTree(root, target, processor)) return false;
      }
      return true;
    };
  }

  private static boolean processTree(PsiElement element, PsiElement target, Processor<? super PsiReference> processor) {
    for (PsiReference reference : element.getReferences()) {
      if (reference.isReferenceTo(target) && !processor.process(reference)) return false;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processTree(child, target, processor)) return false;
    }
    return true;
  }
}
