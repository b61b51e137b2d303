// Stand-in for the IDE platform's ObjectUtils: null and cast helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;
import java.util.function.Function;

public final class ObjectUtils {
  private ObjectUtils() { }

  public static <T> @Nullable T tryCast(@Nullable Object obj, @NotNull Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T> @NotNull T notNull(@Nullable T value, @NotNull T defaultValue) { return value == null ? defaultValue : value; }

  public static <T> @NotNull T notNull(@Nullable T value, @NotNull java.util.function.Supplier<? extends T> defaultValue) {
    return value == null ? defaultValue.get() : value;
  }

  public static <T> @NotNull T notNull(@Nullable T value) {
    if (value == null) throw new NullPointerException();
    return value;
  }

  public static <T> @Nullable T chooseNotNull(@Nullable T t1, @Nullable T t2) { return t1 == null ? t2 : t1; }

  public static <T> @Nullable T coalesce(@Nullable T t1, @Nullable T t2) { return chooseNotNull(t1, t2); }

  public static <T, R> @Nullable R doIfCast(@Nullable Object obj, @NotNull Class<T> clazz, @NotNull Function<? super T, ? extends R> convertor) {
    return clazz.isInstance(obj) ? convertor.apply(clazz.cast(obj)) : null;
  }

  public static <T, R> @Nullable R doIfNotNull(@Nullable T obj, @NotNull Function<? super T, ? extends R> function) {
    return obj == null ? null : function.apply(obj);
  }

  public static <T> void consumeIfNotNull(@Nullable T obj, @NotNull Consumer<? super T> consumer) {
    if (obj != null) consumer.accept(obj);
  }

  public static <T> void consumeIfCast(@Nullable Object obj, @NotNull Class<T> clazz, @NotNull Consumer<? super T> consumer) {
    if (clazz.isInstance(obj)) consumer.accept(clazz.cast(obj));
  }
}
