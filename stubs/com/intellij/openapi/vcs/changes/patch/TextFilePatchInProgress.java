// Stand-in for the IDE platform's TextFilePatchInProgress: a text file patch matched to a base folder.
package com.intellij.openapi.vcs.changes.patch;

import com.intellij.openapi.diff.impl.patch.TextFilePatch;
import com.intellij.openapi.vfs.VirtualFile;

public class TextFilePatchInProgress extends AbstractFilePatchInProgress<TextFilePatch> {
  private final VirtualFile myBase;

  public TextFilePatchInProgress(TextFilePatch patch, VirtualFile base) {
    super(patch);
    myBase = base;
  }

  public VirtualFile getBase() { return myBase; }

  /** The file the patch changes, or null when it does not exist under the base. */
  public VirtualFile getCurrentBase() {
    String name = getPatch().getBeforeName() != null && !"/dev/null".equals(getPatch().getBeforeName()) ? getPatch().getBeforeName() : getPatch().getAfterName();
    return myBase == null || name == null ? null : myBase.findFileByRelativePath(name);
  }
}
