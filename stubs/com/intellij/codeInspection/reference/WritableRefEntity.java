// Stand-in for the IDE platform's WritableRefEntity: a reference graph node whose children can be changed.
package com.intellij.codeInspection.reference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WritableRefEntity extends RefEntity {
  void add(@NotNull RefEntity child);

  void removeChild(@NotNull RefEntity child);

  void setOwner(@Nullable WritableRefEntity owner);

  @Override
  @Nullable WritableRefEntity getOwner();
}
