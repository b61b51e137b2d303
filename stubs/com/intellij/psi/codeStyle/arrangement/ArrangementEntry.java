// Stand-in for the IDE platform's ArrangementEntry: a rearrangeable range of a file with its parent, children and dependencies.
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ArrangementEntry {
  @Nullable ArrangementEntry getParent();

  @NotNull List<? extends ArrangementEntry> getChildren();

  /** The entries this one must follow; null when there are none. */
  @Nullable List<? extends ArrangementEntry> getDependencies();

  int getStartOffset();

  int getEndOffset();

  boolean canBeMatched();
}
