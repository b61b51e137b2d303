// Stand-in for the IDE platform's VFileContentChangeEvent: the content of a file changed.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileContentChangeEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileContentChangeEvent(@Nullable Object requestor, @NotNull VirtualFile file, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myFile = file;
  }

  @Override
  public @NotNull VirtualFile getFile() { return myFile; }

  @Override
  public @NotNull String getPath() { return myFile.getPath(); }
}
