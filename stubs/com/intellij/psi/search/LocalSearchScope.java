// Stand-in for the IDE platform's LocalSearchScope: a set of PSI elements to search in.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocalSearchScope extends SearchScope {
  public static final LocalSearchScope EMPTY = new LocalSearchScope(PsiElement.EMPTY_ARRAY);

  private final PsiElement[] myScope;

  public LocalSearchScope(@NotNull PsiElement scope) { this(new PsiElement[]{scope}); }

  public LocalSearchScope(PsiElement @NotNull [] scope) { myScope = scope; }

  public PsiElement @NotNull [] getScope() { return myScope; }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    for (PsiElement element : myScope) {
      PsiFile psiFile = element.getContainingFile();
      if (psiFile != null && file.equals(psiFile.getVirtualFile())) return true;
    }
    return false;
  }

  public boolean isInScope(@NotNull VirtualFile file) { return contains(file); }

  /** True when the element lies inside one of the scope's elements. */
  public boolean containsRange(@NotNull PsiElement element) {
    for (PsiElement scope : myScope) {
      for (PsiElement current = element; current != null; current = current.getParent()) {
        if (current == scope) return true;
      }
    }
    return false;
  }

  @Override
  public @NotNull SearchScope intersectWith(@NotNull SearchScope scope2) {
    if (scope2 instanceof LocalSearchScope local) {
      List<PsiElement> result = new ArrayList<>();
      for (PsiElement element : myScope) {
        if (local.containsRange(element)) result.add(element);
      }
      return new LocalSearchScope(result.toArray(PsiElement.EMPTY_ARRAY));
    }
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : myScope) {
      PsiFile file = element.getContainingFile();
      if (file != null && file.getVirtualFile() != null && scope2.contains(file.getVirtualFile())) result.add(element);
    }
    return new LocalSearchScope(result.toArray(PsiElement.EMPTY_ARRAY));
  }

  @Override
  public @NotNull SearchScope union(@NotNull SearchScope scope) {
    if (scope instanceof LocalSearchScope local) {
      Set<PsiElement> result = new LinkedHashSet<>(Arrays.asList(myScope));
      result.addAll(Arrays.asList(local.myScope));
      return new LocalSearchScope(result.toArray(PsiElement.EMPTY_ARRAY));
    }
    return scope.union(this);
  }
}
