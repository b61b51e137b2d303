// Stand-in for the IDE platform's WrappingRunConfiguration: a run configuration that wraps another one.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface WrappingRunConfiguration<T extends RunConfiguration> {
  @NotNull T getPeer();

  /** The innermost wrapped profile. */
  static @NotNull RunProfile unwrapRunProfile(@NotNull RunProfile profile) {
    RunProfile result = profile;
    while (result instanceof WrappingRunConfiguration<?> wrapping) result = wrapping.getPeer();
    return result;
  }
}
