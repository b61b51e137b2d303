// Stand-in for the IDE platform's TemplateLanguageErrorFilter: hides syntax errors of a template file's data language where they touch template code.
package com.intellij.codeInsight.highlighting;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public abstract class TemplateLanguageErrorFilter extends HighlightErrorFilter {
  private final TokenSet myTemplateDataTokens;
  private final Class<? extends TemplateLanguageFileViewProvider> myProviderClass;
  private final java.util.Set<String> myKnownLanguageIds;

  /**
   * @param templateDataTokens the template language's tokens that stand for the data language's text
   * @param providerClass      the view provider of the template language's files
   */
  protected TemplateLanguageErrorFilter(@NotNull TokenSet templateDataTokens,
                                        @NotNull Class<? extends TemplateLanguageFileViewProvider> providerClass) {
    this(templateDataTokens, providerClass, new String[0]);
  }

  /** @param knownLanguageIds the data languages whose errors are filtered (all of them when none is given) */
  protected TemplateLanguageErrorFilter(@NotNull TokenSet templateDataTokens,
                                        @NotNull Class<? extends TemplateLanguageFileViewProvider> providerClass,
                                        String @NotNull ... knownLanguageIds) {
    myTemplateDataTokens = templateDataTokens;
    myProviderClass = providerClass;
    myKnownLanguageIds = java.util.Set.of(knownLanguageIds);
  }

  /** An error of the data language is hidden where the template language's tree has template code at or right before it. */
  @Override
  public boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return true;
    FileViewProvider viewProvider = file.getViewProvider();
    if (!myProviderClass.isInstance(viewProvider)) return true;
    Language templateLanguage = viewProvider.getBaseLanguage();
    if (element.getLanguage().is(templateLanguage)) return true;
    if (!myKnownLanguageIds.isEmpty() && !myKnownLanguageIds.contains(element.getLanguage().getID())) return true;
    int offset = element.getTextRange().getStartOffset();
    for (int at : new int[]{offset, offset - 1}) {
      if (at < 0) continue;
      PsiElement templateElement = viewProvider.findElementAt(at, templateLanguage);
      if (templateElement != null && templateElement.getNode() != null &&
          !myTemplateDataTokens.contains(templateElement.getNode().getElementType())) {
        return false;
      }
    }
    return true;
  }
}
