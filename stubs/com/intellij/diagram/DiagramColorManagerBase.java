// Stand-in for the diagram plug-in's DiagramColorManagerBase: an edge's color by its relationship.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.openapi.editor.colors.ColorKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiagramColorManagerBase implements DiagramColorManager {
  /** Dashed lines with a delta arrow are realizations, solid ones generalizations; other edges get the plain edge color. */
  @Override
  public @Nullable ColorKey getEdgeColorKey(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge) {
    DiagramRelationshipInfo relationship = edge.getRelationship();
    if (!DiagramRelationshipInfo.DELTA.equals(relationship.getTargetArrow())) return DiagramColors.EDGE;
    return relationship.getLineType() == DiagramLineType.SOLID ? DiagramColors.GENERALIZATION_EDGE : DiagramColors.REALIZATION_EDGE;
  }
}
