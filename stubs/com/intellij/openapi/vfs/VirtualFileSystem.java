// Stand-in for the IDE platform's VirtualFileSystem.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VirtualFileSystem {
  public abstract @NotNull String getProtocol();

  public abstract @Nullable VirtualFile findFileByPath(@NotNull String path);

  public abstract @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path);

  public abstract void refresh(boolean asynchronous);

  public boolean isReadOnly() { return false; }
}
