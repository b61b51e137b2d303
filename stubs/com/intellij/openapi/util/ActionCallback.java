// Stand-in for the IDE platform's ActionCallback: a done/rejected signal with callbacks.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ActionCallback {
  private enum State { PENDING, DONE, REJECTED }

  private State myState = State.PENDING;
  private String myError;
  private final List<Runnable> myDoneCallbacks = new ArrayList<>();
  private final List<Consumer<String>> myRejectedCallbacks = new ArrayList<>();

  public ActionCallback() { }

  public static final ActionCallback DONE = new ActionCallback().setDone();
  public static final ActionCallback REJECTED = new ActionCallback().reject(null);

  public @NotNull ActionCallback setDone() {
    List<Runnable> callbacks;
    synchronized (this) {
      if (myState != State.PENDING) return this;
      myState = State.DONE;
      callbacks = new ArrayList<>(myDoneCallbacks);
      myDoneCallbacks.clear();
      myRejectedCallbacks.clear();
    }
    callbacks.forEach(Runnable::run);
    return this;
  }

  public @NotNull ActionCallback reject(@Nullable String error) {
    List<Consumer<String>> callbacks;
    synchronized (this) {
      if (myState != State.PENDING) return this;
      myState = State.REJECTED;
      myError = error;
      callbacks = new ArrayList<>(myRejectedCallbacks);
      myDoneCallbacks.clear();
      myRejectedCallbacks.clear();
    }
    callbacks.forEach(c -> c.accept(error));
    return this;
  }

  public @NotNull ActionCallback doWhenDone(@NotNull Runnable runnable) {
    synchronized (this) {
      if (myState == State.PENDING) {
        myDoneCallbacks.add(runnable);
        return this;
      }
    }
    if (isDone()) runnable.run();
    return this;
  }

  public @NotNull ActionCallback doWhenRejected(@NotNull Consumer<? super String> consumer) {
    synchronized (this) {
      if (myState == State.PENDING) {
        myRejectedCallbacks.add(consumer::accept);
        return this;
      }
    }
    if (isRejected()) consumer.accept(myError);
    return this;
  }

  public synchronized boolean isDone() { return myState == State.DONE; }

  public synchronized boolean isRejected() { return myState == State.REJECTED; }

  public synchronized boolean isProcessed() { return myState != State.PENDING; }

  public synchronized @Nullable String getError() { return myError; }
}
