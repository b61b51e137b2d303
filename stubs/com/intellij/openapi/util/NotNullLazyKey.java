// Stand-in for the IDE platform's NotNullLazyKey: a key whose value is worked out from the holder on first request and kept in it.
package com.intellij.openapi.util;

import com.intellij.util.NotNullFunction;
import org.jetbrains.annotations.NotNull;

public final class NotNullLazyKey<T, H extends UserDataHolder> extends Key<T> {
  private final NotNullFunction<? super H, ? extends T> myFunction;

  private NotNullLazyKey(@NotNull String name, @NotNull NotNullFunction<? super H, ? extends T> function) {
    super(name);
    myFunction = function;
  }

  public static <T, H extends UserDataHolder> @NotNull NotNullLazyKey<T, H> create(@NotNull String name,
                                                                                  @NotNull NotNullFunction<? super H, ? extends T> function) {
    return new NotNullLazyKey<>(name, function);
  }

  public @NotNull T getValue(@NotNull H h) {
    T value = h.getUserData(this);
    if (value == null) {
      value = myFunction.fun(h);
      h.putUserData(this, value);
    }
    return value;
  }
}
