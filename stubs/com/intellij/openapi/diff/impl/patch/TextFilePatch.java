// Stand-in for the IDE platform's TextFilePatch: a file patch made of text hunks.
package com.intellij.openapi.diff.impl.patch;

import java.util.ArrayList;
import java.util.List;

public class TextFilePatch extends FilePatch {
  private final List<PatchHunk> myHunks = new ArrayList<>();

  public void addHunk(PatchHunk hunk) { myHunks.add(hunk); }

  public List<PatchHunk> getHunks() { return myHunks; }

  public boolean isNewFile() { return myHunks.size() == 1 && myHunks.get(0).getEndLineBefore() == 0 && "/dev/null".equals(getBeforeName()); }

  public boolean isDeletedFile() { return "/dev/null".equals(getAfterName()); }
}
