/*
 * Platform factory that creates a new TwigFileViewProvider for each requested file; it ignores the
 * language argument and passes eventSystemEnabled on as the provider's physical flag.
 */
package com.jetbrains.twig;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class TwigFileViewProviderFactory implements FileViewProviderFactory {
  @Override
  @NotNull
  public FileViewProvider createFileViewProvider(@NotNull final VirtualFile file,
                                                 final Language language,
                                                 @NotNull final PsiManager manager,
                                                 final boolean eventSystemEnabled) {
    return new TwigFileViewProvider(manager, file, eventSystemEnabled);
  }
}
