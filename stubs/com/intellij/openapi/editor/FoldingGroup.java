// Stand-in for the IDE platform's FoldingGroup: folding regions that expand and collapse together.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class FoldingGroup {
  private final String myDebugName;

  private FoldingGroup(@NotNull String debugName) { myDebugName = debugName; }

  public static @NotNull FoldingGroup newGroup(@NonNls @NotNull String debugName) { return new FoldingGroup(debugName); }

  @Override
  public String toString() { return myDebugName; }
}
