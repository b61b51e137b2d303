// Stand-in for the IDE platform's VFileDeleteEvent: a file was deleted.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileDeleteEvent(@Nullable Object requestor, @NotNull VirtualFile file, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myFile = file;
  }

  @Override
  public @NotNull VirtualFile getFile() { return myFile; }

  @Override
  public @NotNull String getPath() { return myFile.getPath(); }
}
