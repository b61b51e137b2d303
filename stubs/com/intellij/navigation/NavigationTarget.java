// Stand-in for the IDE platform's NavigationTarget: a place to navigate to, with its presentation.
package com.intellij.navigation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NavigationTarget {
  @NotNull TargetPresentation getTargetPresentation();

  /** The request that navigates there, or null when the target is gone. */
  @Nullable NavigationRequest navigationRequest();
}
