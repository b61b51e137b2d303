// Stand-in for the IDE platform's TestFinderHelper: asks the registered test finders.
package com.intellij.testIntegration;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class TestFinderHelper {
  private TestFinderHelper() { }

  /** True when some registered finder says the element is a test. */
  public static boolean isTest(@Nullable PsiElement element) {
    if (element == null) return false;
    for (TestFinder finder : TestFinder.EP_NAME.getExtensionList()) {
      if (finder.isTest(element)) return true;
    }
    return false;
  }

  /** The element (class or function) that the element lies in, as the first finder that knows it gives it. */
  public static @Nullable PsiElement findSourceElement(@NotNull PsiElement from) {
    for (TestFinder finder : TestFinder.EP_NAME.getExtensionList()) {
      PsiElement source = finder.findSourceElement(from);
      if (source != null) return source;
    }
    return null;
  }

  /**
   * The elements ordered by their weights (the lower first; with {@code weightsAscending} false the higher
   * first), then by name.
   */
  public static @NotNull List<PsiElement> getSortedElements(@NotNull Collection<? extends Pair<? extends PsiNamedElement, Integer>> elementsWithWeights,
                                                           boolean weightsAscending) {
    List<Pair<? extends PsiNamedElement, Integer>> sorted = new ArrayList<>(elementsWithWeights);
    Comparator<Pair<? extends PsiNamedElement, Integer>> byWeight = Comparator.comparing(p -> p.getSecond());
    if (!weightsAscending) byWeight = byWeight.reversed();
    sorted.sort(byWeight.thenComparing(p -> String.valueOf(p.getFirst().getName())));
    List<PsiElement> result = new ArrayList<>();
    for (Pair<? extends PsiNamedElement, Integer> pair : sorted) result.add(pair.getFirst());
    return result;
  }
}
