// Stand-in for the IDE platform's PsiChangeTracker: which elements of a filter were added, deleted or changed between two files.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PsiChangeTracker {
  private PsiChangeTracker() { }

  /** New elements without an equivalent old one are added, those whose text differs modified, old ones without a new one deleted. */
  public static <T extends PsiElement> @NotNull Map<T, FileStatus> getElementsChanged(@Nullable PsiElement file, @Nullable PsiElement oldFile,
                                                                                      @NotNull PsiFilter<T> filter) {
    Set<T> now = collect(file, filter), before = collect(oldFile, filter);
    Map<T, FileStatus> result = new HashMap<>();
    for (T element : now) {
      T old = find(before, element, filter);
      if (old == null) result.put(element, FileStatus.ADDED);
      else if (!old.getText().equals(element.getText())) result.put(element, FileStatus.MODIFIED);
    }
    for (T old : before) {
      if (find(now, old, filter) == null) result.put(old, FileStatus.DELETED);
    }
    return result;
  }

  private static <T extends PsiElement> Set<T> collect(@Nullable PsiElement root, PsiFilter<T> filter) {
    Set<T> elements = new LinkedHashSet<>();
    if (root != null) root.accept(filter.createVisitor(elements));
    return elements;
  }

  private static <T extends PsiElement> @Nullable T find(Set<T> elements, T element, PsiFilter<T> filter) {
    for (T candidate : elements) {
      if (filter.areEquivalent(candidate, element)) return candidate;
    }
    return null;
  }
}
