// Stand-in for the IDE platform's Conditions: combinators of conditions.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class Conditions {
  private Conditions() { }

  public static <T> @NotNull Condition<T> alwaysTrue() { return t -> true; }

  public static <T> @NotNull Condition<T> alwaysFalse() { return t -> false; }

  public static <T> @NotNull Condition<T> not(@NotNull Condition<? super T> c) { return t -> !c.value(t); }

  public static <T> @NotNull Condition<T> and(@NotNull Condition<? super T> c1, @NotNull Condition<? super T> c2) {
    return t -> c1.value(t) && c2.value(t);
  }

  public static <T> @NotNull Condition<T> or(@NotNull Condition<? super T> c1, @NotNull Condition<? super T> c2) {
    return t -> c1.value(t) || c2.value(t);
  }

  public static <T> @NotNull Condition<T> instanceOf(@NotNull Class<?> clazz) { return clazz::isInstance; }
}
