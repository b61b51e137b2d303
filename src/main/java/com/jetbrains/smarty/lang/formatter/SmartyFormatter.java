/*
 * Connects Smarty to the generic XML template formatting model builder. It tells the builder which
 * files are Smarty templates and which elements belong to the outer language or to HTML markup,
 * and it makes each Smarty-language node a SmartyBlock, whose indent and spacing rules then apply.
 */
package com.jetbrains.smarty.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.smarty.SmartyFile;
import com.jetbrains.smarty.lang.SmartyElementTypes;

import org.jetbrains.annotations.Nullable;

public class SmartyFormatter extends AbstractXmlTemplateFormattingModelBuilder {
  protected boolean isTemplateFile(PsiFile file) {
    return file instanceof SmartyFile;
  }

  public boolean isOuterLanguageElement(PsiElement psiElement) {
    // True only for elements whose type is OUTER_ELEMENT_TYPE.
    return PhpPsiUtil.isOfType(psiElement, SmartyElementTypes.OUTER_ELEMENT_TYPE);
  }

  public boolean isMarkupLanguageElement(PsiElement psiElement) {
    // Both plain template data and template HTML text count as markup.
    return PhpPsiUtil.isOfType(psiElement, SmartyElementTypes.TEMPLATE_DATA, SmartyElementTypes.TEMPLATE_HTML_TEXT);
  }

  protected Block createTemplateLanguageBlock(ASTNode astNode,
                                              CodeStyleSettings codeStyleSettings,
                                              XmlFormattingPolicy xmlFormattingPolicy,
                                              Indent indent,
                                              @Nullable Alignment alignment, @Nullable Wrap wrap) {
    // The builder passes alignment before wrap, but the SmartyBlock constructor takes wrap first,
    // so the two are swapped here.
    return new SmartyBlock(this, astNode, wrap, alignment, codeStyleSettings, xmlFormattingPolicy, indent);
  }
}
