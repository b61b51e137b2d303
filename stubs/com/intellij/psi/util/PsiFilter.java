// Stand-in for com.intellij.psi.util.PsiFilter: picks the elements of one class from a PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiRecursiveElementVisitor;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public class PsiFilter<T extends PsiElement> {
  public static final PsiFilter[] EMPTY = new PsiFilter[0];

  private final Class<T> myFilter;

  public PsiFilter(@NotNull Class<T> filter) { myFilter = filter; }

  public boolean accept(T element) { return true; }

  /** A visitor that collects the accepted elements of the class into the set. */
  public @NotNull PsiElementVisitor createVisitor(@NotNull Set<T> elements) {
    return new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        if (myFilter.isInstance(element)) {
          T t = myFilter.cast(element);
          if (accept(t)) elements.add(t);
        }
        super.visitElement(element);
      }
    };
  }

  public boolean areEquivalent(T e1, T e2) { return e1.isEquivalentTo(e2); }

  public @NotNull Class<T> getFilter() { return myFilter; }
}
