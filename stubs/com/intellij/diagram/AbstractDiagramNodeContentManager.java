// Stand-in for the diagram plug-in's AbstractDiagramNodeContentManager: holds which categories are switched off.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractDiagramNodeContentManager implements DiagramNodeContentManager {
  private final Set<DiagramCategory> myDisabled = new HashSet<>();

  @Override
  public boolean isCategoryEnabled(@NotNull DiagramCategory category) { return !myDisabled.contains(category); }

  @Override
  public void setCategoryEnabled(@NotNull DiagramCategory category, boolean enabled) {
    if (enabled) myDisabled.remove(category);
    else myDisabled.add(category);
  }
}
