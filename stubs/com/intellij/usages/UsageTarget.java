// Stand-in for the IDE platform's UsageTarget: what usages were searched for (shown at the top of the usage view).
package com.intellij.usages;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import org.jetbrains.annotations.Nullable;

public interface UsageTarget extends NavigationItem {
  UsageTarget[] EMPTY_ARRAY = new UsageTarget[0];

  default void findUsages() { }

  default boolean isValid() { return true; }

  default boolean isReadOnly() { return false; }

  @Override
  default @Nullable ItemPresentation getPresentation() { return null; }
}
