// Stand-in for the IDE platform's PsiFileSystemItem: a file or directory of the PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends NavigatablePsiElement {
  VirtualFile getVirtualFile();

  @org.jetbrains.annotations.NotNull String getName();

  default boolean isDirectory() { return false; }

  @Override
  @org.jetbrains.annotations.Nullable PsiFileSystemItem getParent();
}
