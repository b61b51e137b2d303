// Stand-in for the IDE platform's ArrayUtil: shared empty arrays and array helpers.
package com.intellij.util;

public final class ArrayUtil {
  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtil() { }

  public static String @org.jetbrains.annotations.NotNull [] newStringArray(int count) {
    return count == 0 ? EMPTY_STRING_ARRAY : new String[count];
  }
  public static String @org.jetbrains.annotations.NotNull [] toStringArray(@org.jetbrains.annotations.Nullable java.util.Collection<String> collection) {
    return collection == null || collection.isEmpty() ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
  }
  public static <T> @org.jetbrains.annotations.Nullable T getFirstElement(T @org.jetbrains.annotations.Nullable [] array) {
    return array == null || array.length == 0 ? null : array[0];
  }
  public static <T> @org.jetbrains.annotations.Nullable T getLastElement(T @org.jetbrains.annotations.Nullable [] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }
  public static <T> int indexOf(T @org.jetbrains.annotations.NotNull [] objects, @org.jetbrains.annotations.Nullable T object) {
    for (int i = 0; i < objects.length; i++) if (java.util.Objects.equals(objects[i], object)) return i;
    return -1;
  }
  public static boolean isEmpty(Object @org.jetbrains.annotations.Nullable [] array) {
    return array == null || array.length == 0;
  }
  @SuppressWarnings("unchecked")
  public static <T> T @org.jetbrains.annotations.NotNull [] append(T @org.jetbrains.annotations.NotNull [] src, T element) {
    T[] result = java.util.Arrays.copyOf(src, src.length + 1);
    result[src.length] = element;
    return result;
  }

  @SafeVarargs
  public static <T> boolean contains(T o, T... objects) {
    for (T object : objects) {
      if (java.util.Objects.equals(o, object)) return true;
    }
    return false;
  }
}
