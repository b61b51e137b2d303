// Stand-in for the IDE platform's TreeChooser: a dialog choosing one element (such as a class) from a tree.
package com.intellij.ide.util;

import org.jetbrains.annotations.Nullable;

public interface TreeChooser<T> {
  @Nullable T getSelected();

  void showDialog();

  /** Which elements may be chosen. */
  @FunctionalInterface
  interface Filter<T> {
    boolean isAccepted(T element);
  }
}
