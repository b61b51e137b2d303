/*
 * View provider that treats Twig files as templates: Twig is the base language, and TEMPLATE_DATA
 * marks the text that belongs to the template data language. The three-argument constructor leaves
 * the choice of that language to the superclass, while the four-argument one fixes it.
 */
package com.jetbrains.twig;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.webcore.template.AbstractTemplateLanguageFileViewProvider;
import com.jetbrains.twig.elements.TwigElementTypes;

import org.jetbrains.annotations.NotNull;

public class TwigFileViewProvider extends AbstractTemplateLanguageFileViewProvider {
  public TwigFileViewProvider(@NotNull final PsiManager manager, @NotNull final VirtualFile virtualFile, final boolean physical) {
    super(manager, virtualFile, physical);
  }

  protected TwigFileViewProvider(@NotNull final PsiManager manager,
                                 @NotNull final VirtualFile virtualFile,
                                 final boolean physical,
                                 @NotNull final Language templateDataLanguage) {
    super(manager, virtualFile, physical, templateDataLanguage);
  }

  protected IElementType getTemplateDataType() {
    return TwigElementTypes.TEMPLATE_DATA;
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    Language language =  TwigLanguage.INSTANCE;
    return language;
  }

  @NotNull
  @Override
  protected TwigFileViewProvider cloneInner(@NotNull final VirtualFile fileCopy) {
    // Copies are non-physical and keep this provider's template data language, so a copy is parsed
    // with the same surrounding language as the original.
    return new TwigFileViewProvider(getManager(), fileCopy, false, getTemplateDataLanguage());
  }
}
