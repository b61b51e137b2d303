// Stand-in for the IDE platform's LineMarkerProvider: gives the gutter icons of elements (codeInsight.lineMarkerProvider).
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public interface LineMarkerProvider {
  /** The icon of the element, found quickly from the element alone; null for none. */
  @Nullable LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element);

  /** Icons that take searches to find, for the elements of a file. */
  default void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) { }
}
