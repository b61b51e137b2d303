// Stand-in for com.intellij.psi.FileViewProviderFactory (EP fileType.fileViewProviderFactory / lang.fileViewProviderFactory): makes the view provider of a kind of file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileViewProviderFactory {
  @NotNull FileViewProvider createFileViewProvider(@NotNull VirtualFile file, Language language, @NotNull PsiManager manager, boolean eventSystemEnabled);
}
