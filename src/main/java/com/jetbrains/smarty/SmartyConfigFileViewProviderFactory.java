/*
 * Creates the view provider for Smarty config files. The requested language is ignored, and the
 * event-system flag is passed on as the provider's physical flag.
 */
package com.jetbrains.smarty;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class SmartyConfigFileViewProviderFactory implements FileViewProviderFactory {
  @Override
  public @NotNull
  FileViewProvider createFileViewProvider(@NotNull final VirtualFile file,
                                          final Language language,
                                          @NotNull final PsiManager manager,
                                          final boolean eventSystemEnabled) {
    // A new provider is created on each call, with the file and manager passed straight through.
    return new SmartyConfigFileViewProvider(manager, file, eventSystemEnabled);
  }
}
