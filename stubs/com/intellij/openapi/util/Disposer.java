// Stand-in for the IDE platform's Disposer: a tree of disposables, children disposed before parents.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.*;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
  private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() { }

  public static @NotNull Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static @NotNull Disposable newDisposable(@NotNull String debugName) {
    return new Disposable() {
      @Override
      public void dispose() { }

      @Override
      public String toString() { return debugName; }
    };
  }

  public static @NotNull Disposable newDisposable(@NotNull Disposable parent, @NotNull String debugName) {
    Disposable result = newDisposable(debugName);
    register(parent, result);
    return result;
  }

  public static synchronized void register(@NotNull Disposable parent, @NotNull Disposable child) {
    if (DISPOSED.contains(parent)) {
      dispose(child);
      return;
    }
    CHILDREN.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }

  public static synchronized boolean isDisposed(@NotNull Disposable disposable) {
    return DISPOSED.contains(disposable);
  }

  public static void dispose(@NotNull Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      if (!DISPOSED.add(disposable)) return;
      children = CHILDREN.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
    }
    // Runs after the children are disposed; the platform calls beforeTreeDispose before any child
    // is disposed.
    if (disposable instanceof Disposable.Parent parent) parent.beforeTreeDispose();
    disposable.dispose();
  }
}
