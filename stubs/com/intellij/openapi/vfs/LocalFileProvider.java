// Stand-in for the IDE platform's LocalFileProvider: a file system whose files map back to files of the disk.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LocalFileProvider {
  @Nullable VirtualFile getLocalVirtualFileFor(@Nullable VirtualFile entryVFile);

  @Nullable VirtualFile findLocalVirtualFileByPath(@NotNull String path);
}
