// Stand-in for the IDE platform's LocatableConfiguration: a run configuration made from a place in the code, with a name of its own.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.Nullable;

public interface LocatableConfiguration extends RunConfiguration {
  default boolean isGeneratedName() { return false; }

  default @Nullable String suggestedName() { return null; }

  default @Nullable String getActionName() {
    String name = suggestedName();
    return name != null ? name : getName();
  }
}
