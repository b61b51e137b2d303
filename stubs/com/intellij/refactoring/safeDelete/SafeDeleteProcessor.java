// Stand-in for the IDE platform's SafeDeleteProcessor: helpers of safe delete.
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class SafeDeleteProcessor {
  private SafeDeleteProcessor() { }

  /** Adds a usage for each reference to the element in the scope that is not inside what is deleted. */
  public static void findGenericElementUsages(@NotNull PsiElement element, @NotNull java.util.List<? super com.intellij.usageView.UsageInfo> usages,
                                              PsiElement @NotNull [] allElementsToDelete, @NotNull com.intellij.psi.search.SearchScope scope) {
    Condition<PsiElement> insideDeleted = getDefaultInsideDeletedCondition(allElementsToDelete);
    for (com.intellij.psi.PsiReference reference : com.intellij.psi.search.searches.ReferencesSearch.search(element, scope).findAll()) {
      // Plain UsageInfo here; the platform adds SafeDeleteReferenceSimpleDeleteUsageInfo entries
      // marked as not safe to delete.
      if (!insideDeleted.value(reference.getElement())) usages.add(new com.intellij.usageView.UsageInfo(reference));
    }
  }

  /** True for elements inside one of the deleted elements (their usages go away with them). */
  public static @NotNull Condition<PsiElement> getDefaultInsideDeletedCondition(PsiElement @NotNull [] elementsToDelete) {
    return usage -> {
      for (PsiElement deleted : elementsToDelete) {
        for (PsiElement e = usage; e != null; e = e.getParent()) {
          if (e == deleted) return true;
        }
      }
      return false;
    };
  }
}
