package com.jetbrains.php.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Renames class members. With "search in global scope" set, references are looked for in the whole
 * project and its libraries, not only where the member is visible from.
 */
public abstract class PhpClassMemberRenameProcessor extends PhpRenamePsiElementProcessor {
  protected abstract boolean isSearchInGlobalScope();

  protected abstract void setSearchInGlobalScope(boolean value);

  @Override
  public @NotNull Collection<PsiReference> findReferences(@NotNull PsiElement element, @NotNull SearchScope searchScope,
                                                          boolean searchInCommentsAndStrings) {
    // The global scope replaces the scope given, so references are also searched in libraries.
    SearchScope scope = isSearchInGlobalScope() ? GlobalSearchScope.allScope(element.getProject()) : searchScope;
    return super.findReferences(element, scope, searchInCommentsAndStrings);
  }
}
