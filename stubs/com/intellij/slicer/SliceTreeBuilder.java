// Stand-in for the IDE platform's SliceTreeBuilder: the builder of a slice tree panel.
package com.intellij.slicer;

import org.jetbrains.annotations.NotNull;

public class SliceTreeBuilder {
  public final boolean dataFlowToThis;
  private final SliceUsage myRoot;

  public SliceTreeBuilder(@NotNull SliceUsage root, boolean dataFlowToThis) {
    myRoot = root;
    this.dataFlowToThis = dataFlowToThis;
  }

  public @NotNull SliceUsage getRootUsage() {
    return myRoot;
  }
}
