// Stand-in for the diagram plug-in's DiagramProvider: a kind of diagram, registered under com.intellij.diagram.Provider.
package com.intellij.diagram;

import com.intellij.diagram.actions.DiagramCreateNewNodeElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider<?>> EP_NAME = ExtensionPointName.create("com.intellij.diagram.Provider");

  /** The registered provider with this id, or null. */
  @SuppressWarnings("unchecked")
  public static <T> @Nullable DiagramProvider<T> findByID(String id) {
    for (DiagramProvider<?> provider : EP_NAME.getExtensionList()) {
      if (provider.getID().equals(id)) return (DiagramProvider<T>)provider;
    }
    return null;
  }

  public abstract @NotNull String getID();

  public abstract @NotNull String getPresentableName();

  public abstract @NotNull AbstractUmlVisibilityManager createVisibilityManager();

  public abstract @NotNull DiagramItemOrderingManager createItemOrderingManager();

  public abstract @NotNull DiagramNodeContentManager getNodeContentManager();

  public abstract @NotNull DiagramNodeContentManager createNodeContentManager();

  public abstract @NotNull AbstractDiagramElementManager<T> getElementManager();

  public abstract @NotNull DiagramVfsResolver<T> getVfsResolver();

  public abstract @NotNull DiagramRelationshipManager<T> getRelationshipManager();

  public abstract @NotNull DiagramColorManager getColorManager();

  public abstract @NotNull DiagramDataModel<T> createDataModel(@NotNull Project project, @Nullable T element, @Nullable VirtualFile file,
                                                                @NotNull DiagramPresentationModel presentationModel);

  public abstract @NotNull DiagramExtras<T> getExtras();

  public abstract DiagramEdgeCreationPolicy<T> getEdgeCreationPolicy();

  public abstract DiagramCreateNewNodeElementAction<? extends T, ?> @NotNull [] getCreateNewNodeElementActions();
}
