/*
 * PSI root for Smarty config files, bound to SmartyConfigLanguage and reporting
 * SmartyConfigFileType as its type.
 */
package com.jetbrains.smarty;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

public class SmartyConfigFile extends PsiFileBase {

  protected SmartyConfigFile(FileViewProvider viewProvider) {
    super(viewProvider, SmartyConfigLanguage.INSTANCE);
  }

  @Override
  public @NotNull FileType getFileType() {
    return SmartyConfigFileType.INSTANCE;
  }
}
