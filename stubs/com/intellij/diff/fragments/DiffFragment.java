// Stand-in for the IDE platform's DiffFragment: a changed range between two texts, by offsets.
package com.intellij.diff.fragments;

public interface DiffFragment {
  int getStartOffset1();

  int getEndOffset1();

  int getStartOffset2();

  int getEndOffset2();
}
