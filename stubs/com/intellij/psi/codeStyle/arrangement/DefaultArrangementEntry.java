// Stand-in for the IDE platform's DefaultArrangementEntry: an arrangement entry that keeps its range, children and dependencies.
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DefaultArrangementEntry implements ArrangementEntry {
  private final List<ArrangementEntry> myChildren = new ArrayList<>();
  private final @Nullable ArrangementEntry myParent;
  private @Nullable List<ArrangementEntry> myDependencies;
  private final int myStartOffset;
  private final int myEndOffset;
  private final boolean myCanBeMatched;

  public DefaultArrangementEntry(@Nullable ArrangementEntry parent, int startOffset, int endOffset, boolean canBeMatched) {
    assert startOffset < endOffset;
    myParent = parent;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myCanBeMatched = canBeMatched;
  }

  @Override public @Nullable ArrangementEntry getParent() { return myParent; }

  @Override public @NotNull List<? extends ArrangementEntry> getChildren() { return myChildren; }

  public void addChild(@NotNull ArrangementEntry entry) {
    myChildren.add(entry);
  }

  @Override public @Nullable List<? extends ArrangementEntry> getDependencies() { return myDependencies; }

  public void addDependency(@NotNull ArrangementEntry dependency) {
    if (myDependencies == null) myDependencies = new ArrayList<>();
    myDependencies.add(dependency);
  }

  @Override public int getStartOffset() { return myStartOffset; }

  @Override public int getEndOffset() { return myEndOffset; }

  @Override public boolean canBeMatched() { return myCanBeMatched; }
}
