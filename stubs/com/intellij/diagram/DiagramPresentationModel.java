// Stand-in for the diagram plug-in's DiagramPresentationModel: what one open diagram shows (visibility, categories, order).
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public class DiagramPresentationModel {
  private final AbstractUmlVisibilityManager myVisibilityManager;
  private final DiagramNodeContentManager myNodeContentManager;
  private final DiagramItemOrderingManager myItemOrderingManager;

  public DiagramPresentationModel(@NotNull DiagramProvider<?> provider) {
    myVisibilityManager = provider.createVisibilityManager();
    myNodeContentManager = provider.createNodeContentManager();
    myItemOrderingManager = provider.createItemOrderingManager();
  }

  public @NotNull AbstractUmlVisibilityManager getVisibilityManager() { return myVisibilityManager; }

  public @NotNull DiagramNodeContentManager getNodeContentManager() { return myNodeContentManager; }

  public @NotNull DiagramItemOrderingManager getItemOrderingManager() { return myItemOrderingManager; }
}
