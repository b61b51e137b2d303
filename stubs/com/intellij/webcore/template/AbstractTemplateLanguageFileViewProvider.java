// Stand-in for the IDE platform's AbstractTemplateLanguageFileViewProvider: a template file's view with the template language as base and a data language for the rest.
package com.intellij.webcore.template;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutors;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.TemplateDataLanguageMappings;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractTemplateLanguageFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider
  implements TemplateLanguageFileViewProvider {
  private final Language myTemplateDataLanguage;

  /** The data language is the project's mapping for the file, else the default one (a template language is not taken). */
  protected AbstractTemplateLanguageFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
    Language mapped = TemplateDataLanguageMappings.getInstance(manager.getProject()).getMapping(virtualFile);
    Language language = mapped == null || mapped instanceof TemplateLanguage ? TemplateDataLanguageMappings.getDefaultTemplateDataLanguage() : mapped;
    myTemplateDataLanguage = LanguageSubstitutors.getInstance().substituteLanguage(language, virtualFile, manager.getProject());
  }

  protected AbstractTemplateLanguageFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean physical,
                                                     @NotNull Language templateDataLanguage) {
    super(manager, virtualFile, physical);
    myTemplateDataLanguage = templateDataLanguage;
  }

  @Override
  public @NotNull Language getTemplateDataLanguage() { return myTemplateDataLanguage; }

  /** The element type of the data language's tree (the template's text with its own constructs left out). */
  protected abstract @NotNull com.intellij.psi.tree.IElementType getTemplateDataType();

  /** The base language's tree, or the data language's tree of the template data type; null for another language. */
  @Override
  protected @org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile createFile(@NotNull Language lang) {
    if (lang != getBaseLanguage() && lang != getTemplateDataLanguage()) return null;
    com.intellij.psi.PsiFile file = super.createFile(lang);
    if (lang == getTemplateDataLanguage() && lang != getBaseLanguage() && file instanceof com.intellij.psi.impl.source.PsiFileImpl) {
      ((com.intellij.psi.impl.source.PsiFileImpl)file).setContentElementType(getTemplateDataType());
    }
    return file;
  }

  @Override
  public @NotNull Set<Language> getLanguages() {
    Set<Language> languages = new LinkedHashSet<>();
    languages.add(getBaseLanguage());
    languages.add(getTemplateDataLanguage());
    return languages;
  }
}
