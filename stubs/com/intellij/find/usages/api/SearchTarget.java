// Stand-in for the IDE platform's SearchTarget (find usages API): what find usages can be run on.
package com.intellij.find.usages.api;

import com.intellij.model.Pointer;
import com.intellij.navigation.TargetPresentation;
import org.jetbrains.annotations.NotNull;

public interface SearchTarget {
  @NotNull Pointer<? extends SearchTarget> createPointer();

  @NotNull TargetPresentation getPresentation();

  @NotNull UsageHandler<?> getUsageHandler();
}
