// Stand-in for the IDE platform's PsiFileSystemItem: a file or directory of the PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends NavigatablePsiElement, PsiNamedElement {
  VirtualFile getVirtualFile();

  @org.jetbrains.annotations.NotNull String getName();

  default boolean isDirectory() { return false; }

  @Override
  @org.jetbrains.annotations.Nullable PsiFileSystemItem getParent();

  /** Renames the file or folder on disk; its virtual file, document and PSI stay the same objects under the new name. */
  @Override
  default PsiElement setName(@org.jetbrains.annotations.NotNull String name) throws com.intellij.util.IncorrectOperationException {
    VirtualFile file = getVirtualFile();
    if (file == null || !file.isInLocalFileSystem()) throw new com.intellij.util.IncorrectOperationException("cannot rename " + getName());
    try {
      file.rename(this, name);
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException("cannot rename " + file.getPath() + ": " + e.getMessage());
    }
    return this;
  }
}
