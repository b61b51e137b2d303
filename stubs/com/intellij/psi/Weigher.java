// Stand-in for the IDE platform's Weigher: gives an element a comparable weight at a location; registered under a key (for example "proximity").
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Weigher<T, Loc> {
  private String myDebugName;

  public void setDebugName(@NotNull String debugName) {
    myDebugName = debugName;
  }

  public abstract @Nullable Comparable weigh(@NotNull T element, @NotNull Loc location);

  @Override
  public String toString() {
    return myDebugName == null ? super.toString() : myDebugName;
  }
}
