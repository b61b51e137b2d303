// Stand-in for the IDE platform's TemplateLanguageFileViewProvider: the view of a template file holding a template language and a data language.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public interface TemplateLanguageFileViewProvider extends FileViewProvider {
  @NotNull Language getTemplateDataLanguage();
}
