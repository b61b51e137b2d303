// Stand-in for com.intellij.openapi.vfs.newvfs.RefreshQueue: refreshes files from disk (synchronously here; the finish runnable runs afterwards).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class RefreshQueue {
  private static final RefreshQueue INSTANCE = new RefreshQueue();

  public static @NotNull RefreshQueue getInstance() { return INSTANCE; }

  public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, VirtualFile @NotNull ... files) {
    for (VirtualFile file : files) {
      if (file != null && file.isValid()) file.refresh(false, recursive);
    }
    if (finishRunnable != null) finishRunnable.run();
  }

  public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, @NotNull Collection<? extends VirtualFile> files) {
    refresh(async, recursive, finishRunnable, files.toArray(VirtualFile.EMPTY_ARRAY));
  }
}
