/*
 * Builds the formatting model for Twig files by telling the base template builder which nodes
 * belong to the outer language and which are markup text, and by creating one block per template
 * node. Twig statements that carry injected language content get a TwigBlockWithInjection; every
 * other node gets a plain TwigBlock.
 */
package com.jetbrains.twig.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;
import com.jetbrains.twig.TwigFile;
import com.jetbrains.twig.TwigTokenTypes;
import com.jetbrains.twig.elements.TwigElementTypes;
import com.jetbrains.twig.elements.TwigStatement;

import java.util.List;

public class TwigFormattingModelBuilder extends AbstractXmlTemplateFormattingModelBuilder {

    @Override
    protected boolean isTemplateFile(PsiFile file) {
        return file instanceof TwigFile;
    }

    @Override
    public boolean isOuterLanguageElement(PsiElement e) {
        // Outer-language elements are the regions handed to the host language's formatter rather
        // than to Twig blocks.
        return e.getNode().getElementType() == TwigTokenTypes.OUTER_ELEMENT_TYPE;
    }

    @Override
    public boolean isMarkupLanguageElement(PsiElement element) {
        IElementType type = element.getNode().getElementType();
        // Both the lexer token for HTML text and the TEMPLATE_DATA element count as markup.
        return type == TwigTokenTypes.TEMPLATE_HTML_TEXT || type == TwigElementTypes.TEMPLATE_DATA;
    }

    @Override
    protected Block createTemplateLanguageBlock(ASTNode node, CodeStyleSettings settings, XmlFormattingPolicy xmlFormattingPolicy, Indent indent, Alignment alignment, Wrap wrap) {
        PsiElement psiElement = node.getPsi();
        // Only TwigStatement nodes are checked for injections; any other node goes straight to a
        // plain TwigBlock.
        if (psiElement instanceof TwigStatement) {
            if (hasInjection(psiElement)) {
                return new TwigBlockWithInjection(this, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
            }
        }

        return new TwigBlock(this, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
    }

    public static boolean hasInjection(PsiElement host) {
        InjectedLanguageManager manager = InjectedLanguageManager.getInstance(host.getProject());
        List<Pair<PsiElement, TextRange>> injectedPsiFiles = manager.getInjectedPsiFiles(host);
        // Null and empty lists both mean no injection, so the block falls back to a plain
        // TwigBlock.
        return injectedPsiFiles != null && injectedPsiFiles.size() > 0;
    }
}
