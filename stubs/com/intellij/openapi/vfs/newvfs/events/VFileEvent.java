// Stand-in for the IDE platform's VFileEvent: one change of the file system.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VFileEvent {
  private final Object myRequestor;
  private final boolean myIsFromRefresh;

  protected VFileEvent(@Nullable Object requestor, boolean isFromRefresh) {
    myRequestor = requestor;
    myIsFromRefresh = isFromRefresh;
  }

  public abstract @Nullable VirtualFile getFile();

  public abstract @NotNull String getPath();

  public boolean isFromRefresh() { return myIsFromRefresh; }

  public @Nullable Object getRequestor() { return myRequestor; }
}
