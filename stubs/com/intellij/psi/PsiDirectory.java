// Stand-in for the IDE platform's PsiDirectory: a folder seen through the PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiFileSystemItem {
  @NotNull VirtualFile getVirtualFile();
  @NotNull String getName();
  @Nullable PsiDirectory getParentDirectory();
  @Nullable PsiFile findFile(@NotNull String name);
}
