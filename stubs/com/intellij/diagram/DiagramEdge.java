// Stand-in for the diagram plug-in's DiagramEdge: an edge between two nodes with its relationship.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public interface DiagramEdge<T> {
  @NotNull DiagramNode<T> getSource();

  @NotNull DiagramNode<T> getTarget();

  @NotNull DiagramRelationshipInfo getRelationship();
}
