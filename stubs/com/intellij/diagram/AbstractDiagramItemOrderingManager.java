// Stand-in for the diagram plug-in's AbstractDiagramItemOrderingManager: holds the chosen order (the first by default).
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDiagramItemOrderingManager implements DiagramItemOrderingManager {
  private DiagramItemOrdering myCurrent;

  @Override
  public @NotNull DiagramItemOrdering getCurrentOrdering() { return myCurrent != null ? myCurrent : getItemOrderings()[0]; }

  public void setCurrentOrdering(@NotNull DiagramItemOrdering ordering) { myCurrent = ordering; }
}
