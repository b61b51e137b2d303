// Stand-in for the IDE platform's PsiFile.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement {
  /** The folder of the file. */
  @Override @Nullable PsiDirectory getParent();

  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  VirtualFile getVirtualFile();
  @NotNull String getName();
  @Nullable PsiDirectory getContainingDirectory();
  @NotNull FileType getFileType();
  @NotNull FileViewProvider getViewProvider();
  default @NotNull PsiFile getOriginalFile() { return this; }
  default long getModificationStamp() { return getViewProvider().getModificationStamp(); }
  default void subtreeChanged() { }
}
