package com.jetbrains.smarty;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.webcore.template.AbstractTemplateLanguageFileViewProvider;
import com.jetbrains.smarty.lang.SmartyElementTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Template view provider: Smarty is the base language, and the text between Smarty tags is parsed
 * as the template data language.
 */
public class SmartyFileViewProvider extends AbstractTemplateLanguageFileViewProvider {
  /**
   * No data language is given, so choosing it is left to the superclass.
   */
  public SmartyFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
  }

  /**
   * Used by cloneInner, so a copy keeps the data language of this provider.
   */
  protected SmartyFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean physical,
                                   @NotNull Language templateDataLanguage) {
    super(manager, virtualFile, physical, templateDataLanguage);
  }

  @NotNull
  @Override
  protected IElementType getTemplateDataType() {
    // The element type that holds data-language text in the Smarty tree.
    return SmartyElementTypes.TEMPLATE_DATA;
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return SmartyLanguage.INSTANCE;
  }

  /**
   * A copy is non-physical and keeps the same template data language as this provider.
   */
  @NotNull
  @Override
  protected SmartyFileViewProvider cloneInner(@NotNull VirtualFile fileCopy) {
    return new SmartyFileViewProvider(getManager(), fileCopy, false, getTemplateDataLanguage());
  }
}
