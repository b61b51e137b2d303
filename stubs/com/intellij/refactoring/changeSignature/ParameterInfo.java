// Stand-in for the IDE platform's ParameterInfo: a parameter of a changed signature (its old index, -1 for a new one).
package com.intellij.refactoring.changeSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ParameterInfo {
  int NEW_PARAMETER = -1;

  @NotNull String getName();

  int getOldIndex();

  default boolean isNew() {
    return getOldIndex() == NEW_PARAMETER;
  }

  /** The value passed at the call sites for a new parameter. */
  @Nullable String getDefaultValue();

  void setName(String name);

  @Nullable String getTypeText();

  boolean isUseAnySingleVariable();

  void setUseAnySingleVariable(boolean b);
}
