// Stand-in for the diagram plug-in's DiagramRelationshipInfo: how an edge looks (name, line, arrows).
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;
import org.jetbrains.annotations.NotNull;

public interface DiagramRelationshipInfo {
  /** Arrow shapes. */
  String NONE = "none";
  String DELTA = "delta";

  @NotNull String getName();

  @NotNull DiagramLineType getLineType();

  @NotNull String getTargetArrow();
}
