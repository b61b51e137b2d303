// Stand-in for com.intellij.util.AsyncProducer: produces a value and hands it to a consumer, possibly later.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface AsyncProducer<T> {
  void produce(@NotNull Consumer<? super T> consumer);
}
