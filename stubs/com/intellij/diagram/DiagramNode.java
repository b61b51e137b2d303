// Stand-in for the diagram plug-in's DiagramNode: one node of a diagram.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramNode<T> {
  @NotNull T getIdentifyingElement();

  @NotNull DiagramProvider<T> getProvider();

  @Nullable String getTooltip();
}
