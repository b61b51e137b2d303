// Stand-in for the IDE platform's ThreeState: yes, no, or unsure.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public enum ThreeState {
  YES, NO, UNSURE;

  public static @NotNull ThreeState fromBoolean(boolean value) {
    return value ? YES : NO;
  }

  public boolean toBoolean() {
    if (this == UNSURE) throw new IllegalStateException("unsure");
    return this == YES;
  }
}
