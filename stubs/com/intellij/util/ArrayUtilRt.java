// Stand-in for the IDE platform's ArrayUtilRt.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Objects;

public final class ArrayUtilRt {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final int[] EMPTY_INT_ARRAY = new int[0];

  private ArrayUtilRt() { }

  public static String @NotNull [] toStringArray(@Nullable Collection<String> collection) {
    return collection == null || collection.isEmpty() ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }

  /** The index of the element in the array, or -1. */
  public static <T> int find(T @NotNull [] src, T obj) {
    for (int i = 0; i < src.length; i++) {
      if (Objects.equals(src[i], obj)) return i;
    }
    return -1;
  }
}
