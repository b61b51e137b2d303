// Stand-in for the IDE platform's PsiFileSystemItem: a file or directory of the PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends NavigatablePsiElement, PsiNamedElement {
  VirtualFile getVirtualFile();

  @org.jetbrains.annotations.NotNull String getName();

  default boolean isDirectory() { return false; }

  @Override
  @org.jetbrains.annotations.Nullable PsiFileSystemItem getParent();

  /** Renames the file or folder on disk and refreshes its folder so that the file system sees the new name. */
  @Override
  default PsiElement setName(@org.jetbrains.annotations.NotNull String name) throws com.intellij.util.IncorrectOperationException {
    VirtualFile file = getVirtualFile();
    if (file == null || !file.isInLocalFileSystem()) throw new com.intellij.util.IncorrectOperationException("cannot rename " + getName());
    java.nio.file.Path path = java.nio.file.Path.of(file.getPath());
    try {
      java.nio.file.Files.move(path, path.resolveSibling(name));
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException("cannot rename " + path + ": " + e.getMessage());
    }
    VirtualFile parent = file.getParent();
    if (parent != null) parent.refresh(false, false, null);
    return this;
  }
}
