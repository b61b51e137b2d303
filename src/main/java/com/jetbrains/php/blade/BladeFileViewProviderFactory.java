/*
 * Creates a BladeFileViewProvider for each requested file, passing the eventSystem flag as its
 * physical flag; the language argument is ignored, so the constructor always reads the data
 * language from the project's mappings.
 */
package com.jetbrains.php.blade;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class BladeFileViewProviderFactory implements FileViewProviderFactory {
  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull final VirtualFile file,
                                                 final Language language,
                                                 @NotNull final PsiManager manager,
                                                 final boolean eventSystem) {
    return new BladeFileViewProvider(manager, file, eventSystem);
  }
}
