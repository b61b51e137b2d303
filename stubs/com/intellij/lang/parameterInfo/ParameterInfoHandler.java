// Stand-in for the IDE platform's ParameterInfoHandler: a language extension that finds the call at the caret and shows its parameters.
package com.intellij.lang.parameterInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ParameterInfoHandler<ParameterOwner, ParameterType> {
  @Nullable ParameterOwner findElementForParameterInfo(@NotNull CreateParameterInfoContext context);

  void showParameterInfo(@NotNull ParameterOwner element, @NotNull CreateParameterInfoContext context);

  @Nullable ParameterOwner findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context);

  void updateParameterInfo(@NotNull ParameterOwner parameterOwner, @NotNull UpdateParameterInfoContext context);

  void updateUI(ParameterType p, @NotNull ParameterInfoUIContext context);

  default boolean supportsOverloadSwitching() {
    return false;
  }
}
