// Stand-in for the IDE platform's RunAnythingItem: one row of the Run Anything list.
package com.intellij.ide.actions.runAnything.items;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public abstract class RunAnythingItem {
  public abstract @NotNull String getCommand();

  public abstract @NotNull Component createComponent(@Nullable String pattern, boolean isSelected, boolean hasFocus);
}
