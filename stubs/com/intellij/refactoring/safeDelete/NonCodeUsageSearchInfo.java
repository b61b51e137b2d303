// Stand-in for the IDE platform's NonCodeUsageSearchInfo: where text occurrences of a deleted element are searched and which of them
// lie inside what is deleted anyway.
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

public class NonCodeUsageSearchInfo {
  private final Condition<? super PsiElement> myInsideDeletedCondition;
  private final Collection<? extends PsiElement> myElementsToSearch;

  public NonCodeUsageSearchInfo(@NotNull Condition<? super PsiElement> insideDeletedCondition, @Nullable PsiElement elementToSearch) {
    this(insideDeletedCondition, elementToSearch == null ? Collections.emptyList() : Collections.singletonList(elementToSearch));
  }

  public NonCodeUsageSearchInfo(@NotNull Condition<? super PsiElement> insideDeletedCondition,
                                @NotNull Collection<? extends PsiElement> elementsToSearch) {
    myInsideDeletedCondition = insideDeletedCondition;
    myElementsToSearch = elementsToSearch;
  }

  public @NotNull Condition<? super PsiElement> getInsideDeletedCondition() {
    return myInsideDeletedCondition;
  }

  public @NotNull Collection<? extends PsiElement> getElementsToSearch() {
    return myElementsToSearch;
  }
}
