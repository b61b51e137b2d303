// Stand-in for the IDE platform's FileInfoManager: completion items for files offered by file references.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class FileInfoManager {
  private FileInfoManager() { }

  /** An item for a file on disk under the given name; any other element is returned as it is. */
  public static @NotNull Object getFileLookupItem(@NotNull PsiElement psiElement, @NotNull String encoded, @Nullable Icon icon) {
    if (!(psiElement instanceof PsiFile) || !psiElement.isPhysical()) return psiElement;
    return _getLookupItem((PsiFile)psiElement, encoded, icon);
  }

  public static @NotNull LookupElementBuilder _getLookupItem(@NotNull PsiFileSystemItem file, @NotNull String name, @Nullable Icon icon) {
    return LookupElementBuilder.create(file, name).withIcon(icon);
  }
}
