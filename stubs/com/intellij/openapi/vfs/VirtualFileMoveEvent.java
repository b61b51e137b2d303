// Stand-in for the IDE platform's VirtualFileMoveEvent: a file was moved to another folder.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileMoveEvent extends VirtualFileEvent {
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VirtualFileMoveEvent(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile oldParent, @NotNull VirtualFile newParent) {
    super(requestor, file, newParent, 0, 0);
    myOldParent = oldParent;
    myNewParent = newParent;
  }

  public @NotNull VirtualFile getOldParent() { return myOldParent; }

  public @NotNull VirtualFile getNewParent() { return myNewParent; }
}
