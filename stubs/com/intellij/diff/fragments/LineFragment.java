// Stand-in for the IDE platform's LineFragment: a changed range of lines between two texts, with the changes inside it.
package com.intellij.diff.fragments;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface LineFragment extends DiffFragment {
  int getStartLine1();

  int getEndLine1();

  int getStartLine2();

  int getEndLine2();

  /** The changes inside the lines, relative to the fragment's start, or null when they were not computed. */
  @Nullable List<DiffFragment> getInnerFragments();
}
