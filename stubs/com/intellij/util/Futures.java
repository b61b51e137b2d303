// Stand-in for the IDE platform's Futures helpers.
package com.intellij.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

public final class Futures {
  private Futures() { }

  /** True when the throwable, or what it wraps, is a cancellation. */
  public static boolean isCancellation(Throwable t) {
    Throwable current = t;
    while (current != null) {
      if (current instanceof CancellationException || current instanceof com.intellij.openapi.progress.ProcessCanceledException) return true;
      if (!(current instanceof CompletionException || current instanceof ExecutionException)) return false;
      current = current.getCause();
    }
    return false;
  }
}
