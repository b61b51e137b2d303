// Stand-in for the IDE platform's UsageGroup: a node grouping usages in the usage view.
package com.intellij.usages;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface UsageGroup extends Comparable<UsageGroup>, Navigatable {
  default @Nullable Icon getIcon() { return null; }

  @NotNull String getPresentableGroupText();

  default boolean isValid() { return true; }

  @Override
  default int compareTo(@NotNull UsageGroup o) {
    return getPresentableGroupText().compareToIgnoreCase(o.getPresentableGroupText());
  }

  @Override
  default void navigate(boolean requestFocus) { }

  @Override
  default boolean canNavigate() { return false; }

  @Override
  default boolean canNavigateToSource() { return false; }
}
