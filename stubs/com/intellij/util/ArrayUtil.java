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

  public static <T> int find(T @org.jetbrains.annotations.NotNull [] src, T obj) {
    for (int i = 0; i < src.length; i++) if (java.util.Objects.equals(src[i], obj)) return i;
    return -1;
  }

  public static <T> int indexOfIdentity(T @org.jetbrains.annotations.NotNull [] array, T element) {
    for (int i = 0; i < array.length; i++) if (array[i] == element) return i;
    return -1;
  }

  @SafeVarargs
  public static <T> T @org.jetbrains.annotations.NotNull [] mergeArrays(T @org.jetbrains.annotations.NotNull [] a1, T @org.jetbrains.annotations.NotNull ... a2) {
    T[] result = java.util.Arrays.copyOf(a1, a1.length + a2.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }

  public static int @org.jetbrains.annotations.NotNull [] newIntArray(int count) { return new int[count]; }

  public static <T> T @org.jetbrains.annotations.NotNull [] reverseArray(T @org.jetbrains.annotations.NotNull [] array) {
    T[] result = array.clone();
    for (int i = 0; i < result.length; i++) result[i] = array[array.length - 1 - i];
    return result;
  }

  public static <T> void swap(T @org.jetbrains.annotations.NotNull [] array, int i1, int i2) {
    T t = array[i1];
    array[i1] = array[i2];
    array[i2] = t;
  }

  public static <T> T @org.jetbrains.annotations.NotNull [] copyOf(T @org.jetbrains.annotations.NotNull [] original) { return original.clone(); }

  public static <T> T @org.jetbrains.annotations.NotNull [] prepend(T element, T @org.jetbrains.annotations.NotNull [] array) {
    T[] result = java.util.Arrays.copyOf(array, array.length + 1);
    System.arraycopy(array, 0, result, 1, array.length);
    result[0] = element;
    return result;
  }

  public static Object @org.jetbrains.annotations.NotNull [] toObjectArray(@org.jetbrains.annotations.NotNull java.util.Collection<?> collection) { return collection.toArray(); }
}
