// Stand-in for the IDE platform's PsiDirectory: a folder seen through the PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @NotNull VirtualFile getVirtualFile();
  @NotNull String getName();

  @Override
  default boolean isDirectory() { return true; }
  @Nullable PsiDirectory getParentDirectory();

  @Override
  @Nullable PsiDirectory getParent();
  @Nullable PsiFile findFile(@NotNull String name);

  default PsiDirectory @NotNull [] getSubdirectories() {
    java.util.List<PsiDirectory> result = new java.util.ArrayList<>();
    for (VirtualFile child : getVirtualFile().getChildren()) {
      if (child.isDirectory()) {
        PsiDirectory directory = getManager().findDirectory(child);
        if (directory != null) result.add(directory);
      }
    }
    return result.toArray(new PsiDirectory[0]);
  }

  default PsiFile @NotNull [] getFiles() {
    java.util.List<PsiFile> result = new java.util.ArrayList<>();
    for (VirtualFile child : getVirtualFile().getChildren()) {
      if (!child.isDirectory()) {
        PsiFile file = getManager().findFile(child);
        if (file != null) result.add(file);
      }
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  default @Nullable PsiDirectory findSubdirectory(@NotNull String name) {
    VirtualFile child = getVirtualFile().findChild(name);
    return child == null || !child.isDirectory() ? null : getManager().findDirectory(child);
  }

  default @NotNull PsiDirectory createSubdirectory(@NotNull String name) throws com.intellij.util.IncorrectOperationException {
    try {
      VirtualFile child = getVirtualFile().createChildDirectory(this, name);
      PsiDirectory directory = getManager().findDirectory(child);
      if (directory == null) throw new com.intellij.util.IncorrectOperationException("cannot find the created folder " + child.getPath());
      return directory;
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
  }
}
