// Stand-in for the IDE platform's PsiFile.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem {
  /** The folder of the file. */
  @Override @Nullable PsiDirectory getParent();

  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  VirtualFile getVirtualFile();
  /** The root node of the file's syntax tree. */
  @Override com.intellij.lang.FileASTNode getNode();
  @NotNull String getName();
  @Nullable PsiDirectory getContainingDirectory();
  @NotNull FileType getFileType();
  @NotNull FileViewProvider getViewProvider();
  default @NotNull PsiFile getOriginalFile() { return this; }
  default long getModificationStamp() { return getViewProvider().getModificationStamp(); }
  default void subtreeChanged() { }

  /** Opens the file in the editor. */
  @Override
  default void navigate(boolean requestFocus) {
    VirtualFile file = getVirtualFile();
    if (file != null) com.intellij.openapi.fileEditor.FileEditorManager.getInstance(getProject()).openFile(file, requestFocus);
  }
}
