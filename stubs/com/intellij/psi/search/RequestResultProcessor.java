// Stand-in for the IDE platform's RequestResultProcessor: turns a text occurrence of a searched word into references.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public abstract class RequestResultProcessor {
  private final Object[] myEquality;

  protected RequestResultProcessor(Object @NotNull ... equality) { myEquality = equality; }

  /** Called for each element around an occurrence (offsetInElement is where the word starts in it); false stops the search. */
  public abstract boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement, @NotNull Processor<? super PsiReference> consumer);

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Arrays.equals(myEquality, ((RequestResultProcessor)o).myEquality);
  }

  @Override
  public int hashCode() { return Arrays.hashCode(myEquality); }
}
