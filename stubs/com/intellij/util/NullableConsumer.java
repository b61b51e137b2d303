// Stand-in for com.intellij.util.NullableConsumer: a consumer that may be handed null.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

public interface NullableConsumer<T> extends Consumer<T> {
  @Override
  void consume(@Nullable T t);
}
