// Stand-in for the IDE platform's FileViewProvider: a file's text and the PSI trees built over it.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public interface FileViewProvider extends UserDataHolder {
  @NotNull PsiManager getManager();
  @NotNull VirtualFile getVirtualFile();
  @NotNull CharSequence getContents();
  @NotNull Language getBaseLanguage();
  @NotNull Set<Language> getLanguages();
  @Nullable PsiFile getPsi(@NotNull Language target);
  @NotNull List<PsiFile> getAllFiles();
  long getModificationStamp();
  boolean isPhysical();
  @Nullable PsiElement findElementAt(int offset);
  default @Nullable PsiElement findElementAt(int offset, @NotNull Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findElementAt(offset);
  }

  /** The document of the file, or null when it has none. */
  default @Nullable com.intellij.openapi.editor.Document getDocument() {
    return com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(getVirtualFile());
  }
}
