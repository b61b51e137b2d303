// Stand-in for the IDE platform's FileModificationService: makes sure files can be written before code changes them.
package com.intellij.codeInsight;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class FileModificationService {
  private static final FileModificationService ourInstance = new FileModificationService();

  public static @NotNull FileModificationService getInstance() {
    return ourInstance;
  }

  /** Whether the element's file may be changed: it is in memory only, or its file on disk is writable. */
  public boolean preparePsiElementForWrite(@Nullable PsiElement element) {
    if (element == null || !element.isValid()) return false;
    PsiFile file = element.getContainingFile();
    if (file == null) return true;
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    // Only checks writability; the platform also asks to make read-only files writable.
    return virtualFile == null || virtualFile.isWritable();
  }

  public boolean prepareFileForWrite(@Nullable PsiFile file) {
    return preparePsiElementForWrite(file);
  }

  public boolean preparePsiElementsForWrite(@NotNull PsiElement @NotNull ... elements) {
    for (PsiElement element : elements) {
      if (!preparePsiElementForWrite(element)) return false;
    }
    return true;
  }

  public boolean preparePsiElementsForWrite(@NotNull Collection<? extends PsiElement> elements) {
    return preparePsiElementsForWrite(elements.toArray(PsiElement.EMPTY_ARRAY));
  }
}
