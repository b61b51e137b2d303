// Stand-in for the diagram plug-in's DiagramItemOrdering: a named order of node items.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

import java.util.Comparator;
import java.util.function.Supplier;

public class DiagramItemOrdering {
  private final String myId;
  private final Supplier<String> myName;
  private final Comparator<Object> myComparator;

  public DiagramItemOrdering(@NotNull String id, @NotNull Supplier<String> name, @NotNull Comparator<Object> comparator) {
    myId = id;
    myName = name;
    myComparator = comparator;
  }

  public @NotNull String getId() { return myId; }

  public @NotNull String getName() { return myName.get(); }

  public @NotNull Comparator<Object> getComparator() { return myComparator; }
}
