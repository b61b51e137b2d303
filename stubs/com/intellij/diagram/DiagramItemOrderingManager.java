// Stand-in for the diagram plug-in's DiagramItemOrderingManager: the orders of node items and the one chosen.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public interface DiagramItemOrderingManager {
  DiagramItemOrdering @NotNull [] getItemOrderings();

  @NotNull DiagramItemOrdering getCurrentOrdering();
}
