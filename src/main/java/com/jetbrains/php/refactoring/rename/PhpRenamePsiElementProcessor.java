/*
 * Base class for PHP rename processors. Their reference searches go through
 * PhpRenameSearchParameters, so searchers can tell rename lookups apart. The
 * searchInCommentsAndStrings flag is not passed on.
 */
package com.jetbrains.php.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class PhpRenamePsiElementProcessor extends RenamePsiElementProcessor {

  @Override
  public @NotNull Collection<PsiReference> findReferences(@NotNull PsiElement element, @NotNull SearchScope searchScope,
                                                          boolean searchInCommentsAndStrings) {
    return ReferencesSearch.search(new PhpRenameSearchParameters(element, searchScope)).findAll();
  }
}
