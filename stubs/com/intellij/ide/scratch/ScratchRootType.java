// Stand-in for the IDE platform's ScratchRootType: the root of the user's scratch files.
package com.intellij.ide.scratch;

import org.jetbrains.annotations.NotNull;

public final class ScratchRootType extends RootType {
  private static final ScratchRootType INSTANCE = new ScratchRootType();

  private ScratchRootType() { super("scratches"); }

  public static @NotNull ScratchRootType getInstance() { return INSTANCE; }
}
