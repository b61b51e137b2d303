// Stand-in for the diagram plug-in's DiagramDataModel: the nodes and edges of one diagram.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class DiagramDataModel<T> {
  private final Project myProject;
  private final DiagramProvider<T> myProvider;

  protected DiagramDataModel(@NotNull Project project, @NotNull DiagramProvider<T> provider) {
    myProject = project;
    myProvider = provider;
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull DiagramProvider<T> getProvider() { return myProvider; }

  public abstract @NotNull Collection<? extends DiagramNode<T>> getNodes();

  public abstract @NotNull Collection<? extends DiagramEdge<T>> getEdges();

  /** Adds the element as a node (the node it already has, or null when it cannot be one). */
  public abstract @Nullable DiagramNode<T> addElement(@Nullable T element);

  /** Computes the edges between the nodes again. */
  public abstract void refreshDataModel();
}
