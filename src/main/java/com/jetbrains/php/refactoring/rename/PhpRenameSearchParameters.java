/*
 * Marks a reference search as made for a PHP rename. The false argument leaves the element's
 * access scope applied to the search.
 */
package com.jetbrains.php.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;

import org.jetbrains.annotations.NotNull;

public class PhpRenameSearchParameters extends ReferencesSearch.SearchParameters {
  public PhpRenameSearchParameters(@NotNull PsiElement elementToSearch, @NotNull SearchScope scope) {
    super(elementToSearch, scope, false);
  }
}
