// Stand-in for the IDE platform's VirtualFileCopyEvent: a file was copied.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileCopyEvent extends VirtualFileEvent {
  private final VirtualFile myOriginalFile;

  public VirtualFileCopyEvent(@Nullable Object requestor, @NotNull VirtualFile original, @NotNull VirtualFile created) {
    super(requestor, created, created.getParent(), 0, 0);
    myOriginalFile = original;
  }

  public @NotNull VirtualFile getOriginalFile() { return myOriginalFile; }
}
