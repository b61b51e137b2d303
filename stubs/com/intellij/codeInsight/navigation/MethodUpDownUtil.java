// Stand-in for the IDE platform's MethodUpDownUtil: helpers of next/previous method navigation.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.TreeSet;

public final class MethodUpDownUtil {
  private MethodUpDownUtil() { }

  /** The start offsets of the elements, sorted and without repeats. */
  public static int @NotNull [] offsetsFromElements(@NotNull List<? extends PsiElement> elements) {
    TreeSet<Integer> offsets = new TreeSet<>();
    for (PsiElement element : elements) offsets.add(element.getTextRange().getStartOffset());
    return offsets.stream().mapToInt(Integer::intValue).toArray();
  }
}
