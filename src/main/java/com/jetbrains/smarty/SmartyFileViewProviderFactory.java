package com.jetbrains.smarty;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class SmartyFileViewProviderFactory implements FileViewProviderFactory {
  @Override
  @NotNull
  public FileViewProvider createFileViewProvider(@NotNull VirtualFile file,
                                                 Language language,
                                                 @NotNull PsiManager manager,
                                                 boolean eventSystemEnabled) {
    // Every file gets a Smarty provider, whatever the language argument; eventSystemEnabled
    // becomes the provider's physical flag.
    return new SmartyFileViewProvider(manager, file, eventSystemEnabled);
  }
}
