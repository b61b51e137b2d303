// Stand-in for the IDE platform's PatchHunk: one hunk of a unified diff.
package com.intellij.openapi.diff.impl.patch;

import java.util.ArrayList;
import java.util.List;

public class PatchHunk {
  private final int myStartLineBefore;
  private final int myEndLineBefore;
  private final int myStartLineAfter;
  private final int myEndLineAfter;
  private final List<PatchLine> myLines = new ArrayList<>();

  /** Line numbers are 0-based; the end is exclusive. */
  public PatchHunk(int startLineBefore, int endLineBefore, int startLineAfter, int endLineAfter) {
    myStartLineBefore = startLineBefore;
    myEndLineBefore = endLineBefore;
    myStartLineAfter = startLineAfter;
    myEndLineAfter = endLineAfter;
  }

  public int getStartLineBefore() { return myStartLineBefore; }
  public int getEndLineBefore() { return myEndLineBefore; }
  public int getStartLineAfter() { return myStartLineAfter; }
  public int getEndLineAfter() { return myEndLineAfter; }

  public void addLine(PatchLine line) { myLines.add(line); }

  public List<PatchLine> getLines() { return myLines; }
}
