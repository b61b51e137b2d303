// Stand-in for the diagram plug-in's DiagramEdgeCreationPolicy: which nodes a new edge may start and end at.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public abstract class DiagramEdgeCreationPolicy<T> {
  public abstract boolean acceptSource(@NotNull DiagramNode<T> source);

  public abstract boolean acceptTarget(@NotNull DiagramNode<T> target);
}
