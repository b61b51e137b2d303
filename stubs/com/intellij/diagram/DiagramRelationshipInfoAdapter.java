// Stand-in for the diagram plug-in's DiagramRelationshipInfoAdapter: a relationship style made by its Builder.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;
import org.jetbrains.annotations.NotNull;

public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String myName;
  private final DiagramLineType myLineType;
  private final String myTargetArrow;

  public DiagramRelationshipInfoAdapter(@NotNull String name, @NotNull DiagramLineType lineType, @NotNull String targetArrow) {
    myName = name;
    myLineType = lineType;
    myTargetArrow = targetArrow;
  }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @NotNull DiagramLineType getLineType() { return myLineType; }

  @Override
  public @NotNull String getTargetArrow() { return myTargetArrow; }

  public static class Builder {
    private String myName = "";
    private DiagramLineType myLineType = DiagramLineType.SOLID;
    private String myTargetArrow = NONE;

    public Builder setName(@NotNull String name) { myName = name; return this; }

    public Builder setLineType(@NotNull DiagramLineType lineType) { myLineType = lineType; return this; }

    public Builder setTargetArrow(@NotNull String arrow) { myTargetArrow = arrow; return this; }

    public DiagramRelationshipInfo create() { return new DiagramRelationshipInfoAdapter(myName, myLineType, myTargetArrow); }
  }
}
