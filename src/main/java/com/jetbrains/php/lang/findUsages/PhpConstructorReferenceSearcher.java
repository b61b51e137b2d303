/*
 * Finds usages of classes, constructors and callback elements by queuing word searches on the
 * search optimizer, which then checks each hit against the searched element. For a class, or for a
 * `__construct` method, the class name is searched in code. Outside renames, `self`, `parent`,
 * `static` and `this` are searched as well, and the search then recurses into direct subclasses
 * that declare no constructor of their own. Other method names and callback elements are searched
 * inside string literals. getEffectiveSearchScope restricts global scopes to PHP files and is
 * shared with PhpAliasReferenceSearcher.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpCallbackElement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.refactoring.rename.PhpRenameSearchParameters;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Simple searcher that finds all usages of a class, including subclasses, using word search.
 */
public class PhpConstructorReferenceSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public PhpConstructorReferenceSearcher() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters queryParameters,
                           @NotNull Processor<? super PsiReference> consumer) {
    PsiElement refElement = queryParameters.getElementToSearch();
    if (refElement instanceof PhpClass) {
      if (queryParameters instanceof PhpCodeInsightUtil.PhpAliasSearchParameters) {
        // alias usages are searched separately
        return;
      }
      PhpClass clazz = (PhpClass)refElement;
      // Each query gets a new visited set, so the subclass walk starts fresh.
      searchClassAndChildren(queryParameters, refElement, clazz, new HashSet<>());

      // The class name is also looked for inside string literals.
      searchForCallbacks(queryParameters, clazz);
    }
    else if (refElement instanceof Method) {
      Method method = (Method)refElement;
      // PHP method names are case-insensitive, so `__CONSTRUCT` is handled the same way.
      if ("__construct".equalsIgnoreCase(method.getName())) {
        PhpClass containingClass = method.getContainingClass();
        if (containingClass == null) {
          return;
        }

        // The search target stays the constructor method, while the searched text is the class
        // name.
        searchClassAndChildren(queryParameters, refElement, containingClass, new HashSet<>());
      }
      else {
        searchForCallbacks(queryParameters, method);
      }
    }
    else if (refElement instanceof PhpCallbackElement) {
      searchForCallbacks(queryParameters, (PhpCallbackElement)refElement);
    }
  }

  private static void searchForCallbacks(@NotNull ReferencesSearch.SearchParameters queryParameters,
                                         @NotNull PhpNamedElement refElement) {
    String text = refElement.getName();
    if (StringUtil.isNotEmpty(text)) {
      SearchScope searchScope = getEffectiveSearchScope(queryParameters);

      // The name is searched case-insensitively and only in string literals, with the element
      // itself as the search target.
      queryParameters.getOptimizer().searchWord(text, searchScope, UsageSearchContext.IN_STRINGS, false, refElement);
    }
  }

  private static void searchClassAndChildren(ReferencesSearch.SearchParameters queryParameters,
                                             PsiElement refElement,
                                             PhpClass containingClass,
                                             Set<PhpClass> visited)
  {
    String textToSearch = containingClass.getName();
    // A blank name gives no word to search, and the walk below this class stops too.
    if (StringUtil.isEmptyOrSpaces(textToSearch)) return;

    SearchScope searchScope = getEffectiveSearchScope(queryParameters);
    // PHP class names are case-insensitive, so the word search ignores case.
    queryParameters.getOptimizer().searchWord(textToSearch, searchScope, UsageSearchContext.IN_CODE, false, refElement);

    // A rename must not change these keywords, so they are only searched in find-usages queries.
    if (!(queryParameters instanceof PhpRenameSearchParameters)) {
      queryParameters.getOptimizer().searchWord("self", searchScope, UsageSearchContext.IN_CODE, false, refElement);
      queryParameters.getOptimizer().searchWord("parent", searchScope, UsageSearchContext.IN_CODE, false, refElement);
      queryParameters.getOptimizer().searchWord("static", searchScope, UsageSearchContext.IN_CODE, false, refElement);
      queryParameters.getOptimizer().searchWord("this", searchScope, UsageSearchContext.IN_CODE, false, refElement);
    }

    Collection<PhpClass> directSubclasses = PhpIndex.getInstance(containingClass.getProject()).getDirectSubclasses(containingClass.getFQN());
    for (PhpClass directSubclass : directSubclasses) {
      // The visited set makes each subclass examined at most once, even if it is reached twice in
      // the index results.
      if (visited.contains(directSubclass)) {
        continue;
      }
      visited.add(directSubclass);
      // Only a subclass that inherits the constructor can call it through `new Child()`. For
      // example, if A has `__construct`, B extends A without one, and C extends B with its own,
      // then A and B are searched, and C and its subclasses are skipped.
      if (directSubclass.getOwnConstructor() == null) {
        searchClassAndChildren(queryParameters, refElement, directSubclass, visited);
      }
    }
  }

  static SearchScope getEffectiveSearchScope(ReferencesSearch.SearchParameters queryParameters) {
    SearchScope searchScope = queryParameters.getEffectiveSearchScope();

    if (searchScope instanceof GlobalSearchScope) {
      // Global scopes are narrowed to PHP files; local scopes are returned unchanged.
      searchScope = GlobalSearchScope.getScopeRestrictedByFileTypes(((GlobalSearchScope)searchScope), new FileType[]{PhpFileType.INSTANCE});
    }
    return searchScope;
  }
}
