/*
 * Suppresses a single HTML parse error, "closing tag matches nothing", and only when the element
 * sits in a file whose view provider is a BladeFileViewProvider. Every other error element is
 * still highlighted.
 */
package com.jetbrains.php.blade.highlighter;

import com.intellij.codeInsight.highlighting.HighlightErrorFilter;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.xml.psi.XmlPsiBundle;
import com.jetbrains.php.blade.BladeFileViewProvider;

import org.jetbrains.annotations.NotNull;

public class BladeHtmlClosingTagErrorFilter extends HighlightErrorFilter {
  @Override
  public boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element) {
    if (HTMLLanguage.INSTANCE != element.getLanguage()) return true;
    // The match is made on the localized message text, so it relies on the same bundle key
    // producing the element's description.
    if (!XmlPsiBundle.message("xml.parsing.closing.tag.matches.nothing").equals(element.getErrorDescription())) return true;

    final PsiFile psiFile = element.getContainingFile();
    // A null containing file falls through to normal highlighting.
    return psiFile == null || !(psiFile.getViewProvider() instanceof BladeFileViewProvider);
  }
}
