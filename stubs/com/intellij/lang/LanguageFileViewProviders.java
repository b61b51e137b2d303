// Stand-in for com.intellij.lang.LanguageFileViewProviders: the view provider factories of languages (EP lang.fileViewProviderFactory).
package com.intellij.lang;

import com.intellij.psi.FileViewProviderFactory;

public final class LanguageFileViewProviders extends LanguageExtension<FileViewProviderFactory> {
  public static final LanguageFileViewProviders INSTANCE = new LanguageFileViewProviders();

  private LanguageFileViewProviders() { super("com.intellij.lang.fileViewProviderFactory"); }
}
