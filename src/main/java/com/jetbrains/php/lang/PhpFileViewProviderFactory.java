package com.jetbrains.php.lang;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

/** Makes the view provider of a PHP file: its PHP code within the template data (HTML) around it. */
public class PhpFileViewProviderFactory implements FileViewProviderFactory {
  @Override
  public @NotNull FileViewProvider createFileViewProvider(@NotNull VirtualFile file, Language language, @NotNull PsiManager manager,
                                                          boolean eventSystemEnabled) {
    return new PhpFileViewProvider(manager, file, eventSystemEnabled);
  }
}
