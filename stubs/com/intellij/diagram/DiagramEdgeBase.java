// Stand-in for the diagram plug-in's DiagramEdgeBase: an edge holding its ends and relationship.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public abstract class DiagramEdgeBase<T> implements DiagramEdge<T> {
  private final DiagramNode<T> mySource;
  private final DiagramNode<T> myTarget;
  private final DiagramRelationshipInfo myRelationship;

  protected DiagramEdgeBase(DiagramNode<T> source, DiagramNode<T> target, @NotNull DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override
  public @NotNull DiagramNode<T> getSource() { return mySource; }

  @Override
  public @NotNull DiagramNode<T> getTarget() { return myTarget; }

  @Override
  public @NotNull DiagramRelationshipInfo getRelationship() { return myRelationship; }
}
