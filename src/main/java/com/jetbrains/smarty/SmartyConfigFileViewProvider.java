/*
 * Single-root view provider for Smarty config files. It adds nothing to the base class, so each
 * file has one PSI tree in one language.
 */
package com.jetbrains.smarty;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;

import org.jetbrains.annotations.NotNull;

public class SmartyConfigFileViewProvider extends SingleRootFileViewProvider {

  public SmartyConfigFileViewProvider(@NotNull PsiManager manager,
                                      @NotNull VirtualFile virtualFile,
                                      boolean physical) {
    super(manager, virtualFile, physical);
  }
}
