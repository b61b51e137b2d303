// Stand-in for the IDE platform's AbstractFilePatchInProgress (a file patch matched to a project file).
package com.intellij.openapi.vcs.changes.patch;

import com.intellij.openapi.diff.impl.patch.FilePatch;

public abstract class AbstractFilePatchInProgress<T extends FilePatch> {
  private final T myPatch;
  private final PatchChange myChange = new PatchChange(this);

  protected AbstractFilePatchInProgress(T patch) {
    myPatch = patch;
  }

  public T getPatch() {
    return myPatch;
  }

  public PatchChange getChange() {
    return myChange;
  }

  public static class PatchChange {
    private final AbstractFilePatchInProgress<?> myPatchInProgress;

    public PatchChange(AbstractFilePatchInProgress<?> patchInProgress) {
      myPatchInProgress = patchInProgress;
    }

    public AbstractFilePatchInProgress<?> getPatchInProgress() {
      return myPatchInProgress;
    }
  }
}
