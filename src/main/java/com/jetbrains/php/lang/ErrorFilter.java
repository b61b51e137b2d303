/*
 * Decides whether a parse error is highlighted in files whose template-language base file is PHP
 * or Smarty, and leaves all other files to default highlighting. Errors under XML elements or
 * under CSS-language parents are hidden. Errors whose parent is in the PHP language are always
 * shown. For any other error, the code looks at the first non-whitespace element after it and
 * hides the error when that element is PHP or outer-language code sharing a non-file ancestor with
 * it.
 */
package com.jetbrains.php.lang;

import com.intellij.codeInsight.highlighting.HighlightErrorFilter;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.smarty.SmartyLanguage;

import org.jetbrains.annotations.NotNull;

public class ErrorFilter extends HighlightErrorFilter {
  @Override
  public boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element) {
    // The check uses the base file of a template-language file, so PHP embedded in other languages
    // is still covered.
    final PsiFile parentMostFile = PsiUtilCore.getTemplateLanguageFile(element.getContainingFile());
    final Language fileLanguage = parentMostFile.getLanguage();
    if (fileLanguage != PhpLanguage.INSTANCE && fileLanguage != SmartyLanguage.INSTANCE) return true;

    final PsiElement parent = element.getParent();
    if (parent instanceof XmlElement) return false;
    if (parent.getLanguage() == Language.findLanguageByID("CSS")) return false;

    return complexCheckForErrorElement(element);
  }

  private static boolean complexCheckForErrorElement(PsiErrorElement element) {
    if (element.getParent().getLanguage() == PhpLanguage.INSTANCE) return true;
    // The walk starts from the next leaf but then moves by sibling, so a whitespace with no
    // following sibling ends it with null.
    PsiElement nextSibling = PsiTreeUtil.nextLeaf(element);
    while (nextSibling instanceof PsiWhiteSpace) {
      nextSibling = nextSibling.getNextSibling();
    }

    PsiElement commonParent = nextSibling == null ? null : PsiTreeUtil.findCommonParent(nextSibling, element);
    boolean isVisible = nextSibling instanceof OuterLanguageElement || nextSibling instanceof PhpPsiElement;
    // The error is hidden only if all three hold; a null next element or a common parent that is
    // the file keeps it highlighted.
    return !(isVisible && commonParent != null && !(commonParent instanceof PsiFile));
  }
}
