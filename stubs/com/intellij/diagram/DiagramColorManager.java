// Stand-in for the diagram plug-in's DiagramColorManager: the colors of a diagram's edges.
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramColorManager {
  @Nullable ColorKey getEdgeColorKey(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge);
}
