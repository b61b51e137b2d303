// Stand-in for the IDE platform's FileContent: a file given to an indexer, with its text and PSI.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface FileContent extends UserDataHolder {
  @NotNull VirtualFile getFile();

  @NotNull String getFileName();

  @NotNull FileType getFileType();

  Project getProject();

  byte @NotNull [] getContent();

  @NotNull CharSequence getContentAsText();

  @NotNull PsiFile getPsiFile();
}
