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

    /**
     * This ignores the element's use scope and the ignoreAccessScope flag; the platform narrows
     * the user's scope to the use scope unless that flag is set.
     */
    public @NotNull SearchScope getEffectiveSearchScope() { return getScopeDeterminedByUser(); }

    private final com.intellij.psi.search.SearchRequestCollector myOptimizer = new com.intellij.psi.search.SearchRequestCollector();

    /** Where searchers ask for extra word searches; the search runs them after the searchers. */
    public @NotNull com.intellij.psi.search.SearchRequestCollector getOptimizer() { return myOptimizer; }
  }

  /** The searchers registered with the descriptor (extension referencesSearch). */
  public static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.util.QueryExecutor<PsiReference, SearchParameters>> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.referencesSearch");

  public static @NotNull Query<PsiReference> search(@NotNull PsiElement element) {
    return search(new SearchParameters(element, null, false));
  }

  public static @NotNull Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope searchScope) {
    return search(new SearchParameters(element, searchScope, false));
  }

  public static @NotNull Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope searchScope, boolean ignoreAccessScope) {
    return search(new SearchParameters(element, searchScope, ignoreAccessScope));
  }

  /**
   * This walks every element of every file in scope, where the platform looks only where its word
   * index finds the target's name.
   */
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
      // A reference found in several ways (the walk, a searcher, a word search) is reported once.
      java.util.Set<java.util.List<Object>> seen = new java.util.HashSet<>();
      Processor<PsiReference> unique = reference -> {
        java.util.List<Object> key = java.util.List.of(System.identityHashCode(reference.getElement()), reference.getRangeInElement());
        return !seen.add(key) || processor.process(reference);
      };
      for (PsiElement root : roots) {
        if (!processTree(root, target, unique)) return false;
      }
      for (com.intellij.util.QueryExecutor<PsiReference, SearchParameters> executor : EP_NAME.getExtensionList()) {
        if (!executor.execute(parameters, unique)) return false;
      }
      for (com.intellij.psi.search.SearchRequestCollector.WordRequest request : parameters.getOptimizer().takeWordRequests()) {
        if (!processWordRequest(request, parameters.getProject(), unique)) return false;
      }
      return true;
    };
  }

  /** Finds the word in the request's scope and hands each element around each occurrence to the request's processor. */
  private static boolean processWordRequest(com.intellij.psi.search.SearchRequestCollector.WordRequest request, Project project,
                                            Processor<? super PsiReference> consumer) {
    List<PsiFile> files = new ArrayList<>();
    if (request.scope() instanceof LocalSearchScope) {
      for (PsiElement element : ((LocalSearchScope)request.scope()).getScope()) {
        PsiFile file = element.getContainingFile();
        if (file != null && !files.contains(file)) files.add(file);
      }
    }
    else {
      for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
        if (!request.scope().contains(file)) continue;
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (psiFile != null) files.add(psiFile);
      }
    }
    String word = request.word();
    for (PsiFile file : files) {
      String text = file.getText();
      String haystack = request.caseSensitive() ? text : text.toLowerCase(java.util.Locale.ROOT);
      String needle = request.caseSensitive() ? word : word.toLowerCase(java.util.Locale.ROOT);
      if (needle.isEmpty()) continue;
      for (int offset = haystack.indexOf(needle); offset >= 0; offset = haystack.indexOf(needle, offset + 1)) {
        if (!isWordBoundary(text, offset - 1) || !isWordBoundary(text, offset + needle.length())) continue;
        PsiElement leaf = file.findElementAt(offset);
        for (PsiElement element = leaf; element != null; element = element instanceof PsiFile ? null : element.getParent()) {
          int offsetInElement = offset - element.getTextRange().getStartOffset();
          if (!request.processor().processTextOccurrence(element, offsetInElement, consumer)) return false;
        }
      }
    }
    return true;
  }

  /**
   * Whether the reference's text holds the target's name as a word (ignoring case), as the platform's word search finds references;
   * references by another name (an import alias, a constructor called through its class) come from the registered searchers.
   */
  private static boolean namesTarget(PsiReference reference, PsiElement target) {
    String name = target instanceof com.intellij.psi.PsiNamedElement named && !(target instanceof com.intellij.psi.PsiFileSystemItem)
                  ? named.getName() : null;
    if (name == null || name.isEmpty()) return true;
    String text = reference.getRangeInElement().substring(reference.getElement().getText()).toLowerCase(java.util.Locale.ROOT);
    String word = name.toLowerCase(java.util.Locale.ROOT);
    for (int offset = text.indexOf(word); offset >= 0; offset = text.indexOf(word, offset + 1)) {
      if (isWordBoundary(text, offset - 1) && isWordBoundary(text, offset + word.length())) return true;
    }
    return false;
  }

  private static boolean isWordBoundary(String text, int index) {
    if (index < 0 || index >= text.length()) return true;
    char c = text.charAt(index);
    return !Character.isLetterOrDigit(c) && c != '_';
  }

  private static boolean processTree(PsiElement element, PsiElement target, Processor<? super PsiReference> processor) {
    for (PsiReference reference : element.getReferences()) {
      if (namesTarget(reference, target) && reference.isReferenceTo(target) && !processor.process(reference)) return false;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processTree(child, target, processor)) return false;
    }
    return true;
  }
}
