// Stand-in for the IDE platform's NullableLazyKey: a key whose value is worked out from the holder on first request and kept in it (null included).
package com.intellij.openapi.util;

import com.intellij.util.NullableFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullableLazyKey<T, H extends UserDataHolder> extends Key<T> {
  private static final Object NULL = new Object();
  private final NullableFunction<? super H, ? extends T> myFunction;
  private final Key<Object> myCache;

  private NullableLazyKey(@NotNull String name, @NotNull NullableFunction<? super H, ? extends T> function) {
    super(name);
    myFunction = function;
    myCache = Key.create(name + ".cache");
  }

  public static <T, H extends UserDataHolder> @NotNull NullableLazyKey<T, H> create(@NotNull String name,
                                                                                   @NotNull NullableFunction<? super H, ? extends T> function) {
    return new NullableLazyKey<>(name, function);
  }

  @SuppressWarnings("unchecked")
  public @Nullable T getValue(@NotNull H h) {
    Object cached = h.getUserData(myCache);
    if (cached == null) {
      T value = myFunction.fun(h);
      h.putUserData(myCache, value == null ? NULL : value);
      return value;
    }
    return cached == NULL ? null : (T)cached;
  }
}
