/*
 * PSI file root for the Twig language; it reports TwigFileType, and toString gives "TwigFile:"
 * plus the file name, for example "TwigFile:base.html.twig".
 */
package com.jetbrains.twig;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

public class TwigFile extends PsiFileBase {

  public TwigFile(FileViewProvider viewProvider) {
    super(viewProvider, TwigLanguage.INSTANCE);
  }

  @NotNull
  public FileType getFileType() {
    TwigFileType fileType = TwigFileType.INSTANCE;
    return fileType;
  }

  @NotNull
  public String getPresentableName() {
    String name = "TwigFile:" + getName();
    return name;
  }

  public String toString() {
    return getPresentableName();
  }
}
