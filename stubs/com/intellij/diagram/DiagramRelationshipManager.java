// Stand-in for the diagram plug-in's DiagramRelationshipManager: dependency edges a provider adds between nodes.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramRelationshipManager<T> {
  @Nullable DiagramRelationshipInfo getDependencyInfo(T e1, T e2, DiagramCategory category);

  DiagramCategory @NotNull [] getContentCategories();
}
