// Stand-in for the IDE platform's PsiUtilBase: small PSI helpers.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.Nullable;

public class PsiUtilBase {
  /** The file or folder the element stands for (a file, folder or an element's file). */
  public static @Nullable VirtualFile asVirtualFile(@Nullable PsiElement element) {
    if (element instanceof PsiFileSystemItem) {
      return ((PsiFileSystemItem)element).getVirtualFile();
    }
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  public static @Nullable PsiDirectory getContainingDirectory(@Nullable PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? null : file.getContainingDirectory();
  }
}
