// Stand-in for the IDE platform's SetUtil: set operations for data-flow analysis.
package com.intellij.codeInsight.dataflow;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public final class SetUtil {
  private SetUtil() { }

  /** The elements in both sets. */
  public static <T> @NotNull Set<T> intersect(@NotNull Set<T> set1, @NotNull Set<T> set2) {
    Set<T> result = new HashSet<>(set1);
    result.retainAll(set2);
    return result;
  }
}
