// Stand-in for the IDE platform's RecursionGuard: runs a computation unless it is already running for the key.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class RecursionGuard<Key> {
  /** A mark of the recursion state; results computed while a recursion was prevented after it may not be cached. */
  public interface StackStamp {
    boolean mayCacheNow();
  }

  /** Computes the value, or returns null when the computation for the key is already running on this thread. */
  public abstract <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<T> computation);

  /** The keys whose computations are running on this thread, outermost first. */
  public abstract @NotNull List<? extends Key> currentStack();

  /** Marks the results computed now for the running computations as not to be cached. */
  public abstract void prohibitResultCaching(@NotNull Object since);
}
