// Stand-in for the diagram plug-in's VisibilityLevel: a level of the diagram's member visibility filter.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public class VisibilityLevel {
  private final String myName;
  private final String myDisplayName;

  public VisibilityLevel(@NotNull String name) { this(name, name); }

  public VisibilityLevel(@NotNull String name, @NotNull String displayName) {
    myName = name;
    myDisplayName = displayName;
  }

  public @NotNull String getName() { return myName; }

  public @NotNull String getDisplayName() { return myDisplayName; }
}
