// Stand-in for the IDE platform's AbstractQuery: a query whose results a subclass produces.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractQuery<Result> implements Query<Result> {
  /** Gives each result to the consumer until it returns false; false when stopped. */
  protected abstract boolean processResults(@NotNull Processor<? super Result> consumer);

  @Override
  public final boolean forEach(@NotNull Processor<? super Result> consumer) {
    return processResults(consumer);
  }
}
